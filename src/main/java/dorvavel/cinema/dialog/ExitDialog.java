/*
 * Shows a yes/no dialog on a transparent theme from the dialog_exit layout, which supplies its own
 * text. Each button passes true or false to the OnConfirmDialog listener and then dismisses the
 * dialog. The content box is 80% of the screen width, clamped to 300–500 dp, over a tiled bitmap
 * background.
 */
package dorvavel.cinema.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ViewUtilities;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ExitDialog extends Dialog {

    private FrameLayout rootView;
    private FrameLayout btnYes, btnNo;

    public ExitDialog(Context context, final OnConfirmDialog listener) {
        super(context, R.style.TransparantDialogTheme);
        this.setContentView(R.layout.dialog_exit);
        rootView = (FrameLayout) this.findViewById(R.id.rootView);
        FontUtils.setRobotoFont(context, rootView);
        btnYes = (FrameLayout)findViewById(R.id.btnYes);
        btnNo = (FrameLayout)findViewById(R.id.btnNo);
        this.setCanceledOnTouchOutside(true);


        // The listener is called before dismiss. A tap outside closes the dialog without any call
        // to the listener.
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.isConfirmed(true);
                ExitDialog.this.dismiss();
            }

        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.isConfirmed(false);
                ExitDialog.this.dismiss();
            }

        });

        // For example, a 1080 px width gives 1080*80/100 = 864. That value is then raised to the
        // 300 dp floor or lowered to the 500 dp ceiling if it falls outside them.
        int widthKu = ViewUtilities.GetInstance().getWidth()*80/100;
        if(widthKu <= ViewUtilities.GetInstance().convertDPtoPX(300))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(300);
        if(widthKu >= ViewUtilities.GetInstance().convertDPtoPX(500))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(500);
        FrameLayout container = (FrameLayout) findViewById(R.id.containerView);
        container.getLayoutParams().width = widthKu;





        //settingan background
        FrameLayout bgContainer = (FrameLayout) findViewById(R.id.bgContainer);
        // The resource must be a bitmap for the cast. It is tiled in both directions, and the API
        // 16 check picks which background setter to use.
        BitmapDrawable bg = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            bgContainer.setBackgroundDrawable(bg);
        else
            bgContainer.setBackground(bg);

    }
}
