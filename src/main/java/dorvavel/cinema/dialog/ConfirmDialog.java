/*
 * Shows a yes/no dialog on a transparent theme from the dialog_confirm layout. Each button reports
 * its choice to the OnConfirmDialog listener and then dismisses the dialog. The second constructor
 * also replaces both button labels with upper-cased custom text. Both constructors size the
 * content box to 80% of the screen width, clamped to between 300 and 500 dp, and tile a bitmap
 * background behind it.
 */
package dorvavel.cinema.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ViewUtilities;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ConfirmDialog extends Dialog {

    private FrameLayout rootView;
    private FrameLayout btnYes, btnNo;
    private TextView txtMessage;

    public ConfirmDialog(Context context, final OnConfirmDialog listener, String messageNya) {
        super(context, R.style.TransparantDialogTheme);
        this.setContentView(R.layout.dialog_confirm);
        rootView = (FrameLayout) this.findViewById(R.id.rootView);
        FontUtils.setRobotoFont(context, rootView);
        btnYes = (FrameLayout)findViewById(R.id.btnYes);

        btnNo = (FrameLayout)findViewById(R.id.btnNo);
        // A tap outside closes the dialog without calling the listener, because no cancel listener
        // is set. Callers therefore receive neither true nor false in that case.
        this.setCanceledOnTouchOutside(true);


        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it sees the dialog still showing. A null
                // listener throws only at click time, not at construction.
                listener.isConfirmed(true);
                ConfirmDialog.this.dismiss();
            }

        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.isConfirmed(false);
                ConfirmDialog.this.dismiss();
            }

        });

        txtMessage = (TextView) findViewById(R.id.message);
        if(messageNya != null)
            txtMessage.setText(messageNya);

        // For example, with getWidth() at 1080 and convertDPtoPX(300) at 900, 1080*80/100 = 864 is
        // raised to 900. A result at or above the 500 dp value is cut down to it.
        int widthKu = ViewUtilities.GetInstance().getWidth()*80/100;
        if(widthKu <= ViewUtilities.GetInstance().convertDPtoPX(300))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(300);
        if(widthKu >= ViewUtilities.GetInstance().convertDPtoPX(500))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(500);
        FrameLayout container = (FrameLayout) findViewById(R.id.containerView);
        container.getLayoutParams().width = widthKu;





        //settingan background
        FrameLayout bgContainer = (FrameLayout) findViewById(R.id.bgContainer);
        // The cast needs a bitmap resource. Repeat tiling on both axes fills bgContainer with
        // copies of the image instead of stretching it.
        BitmapDrawable bg = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // setBackground needs API 16. Older devices use setBackgroundDrawable instead.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            bgContainer.setBackgroundDrawable(bg);
        else
            bgContainer.setBackground(bg);

    }


    /**
     * These label views are looked up only by the five-argument constructor, so they stay null
     * after the three-argument one.
     */
    private TextView txtYes, txtNo;
    /**
     * toUpperCase() uses the default locale; the annotation silences the lint warning about that.
     */
    @SuppressLint("DefaultLocale")
    public ConfirmDialog(Context context, final OnConfirmDialog listener, String messageNya, String txtY, String txtN) {
        super(context, R.style.TransparantDialogTheme);
        this.setContentView(R.layout.dialog_confirm);
        rootView = (FrameLayout) this.findViewById(R.id.rootView);
        FontUtils.setRobotoFont(context, rootView);
        btnYes = (FrameLayout)findViewById(R.id.btnYes);

        btnNo = (FrameLayout)findViewById(R.id.btnNo);

        txtYes = (TextView) findViewById(R.id.txtYes);
        txtNo = (TextView) findViewById(R.id.txtNo);
        // A null label keeps the layout's default button text.
        if(txtY != null)
            txtYes.setText(txtY.toUpperCase());

        if(txtN != null)
            txtNo.setText(txtN.toUpperCase());

        txtMessage = (TextView) findViewById(R.id.message);
        if(messageNya != null)
            txtMessage.setText(messageNya);
        this.setCanceledOnTouchOutside(true);


        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.isConfirmed(true);
                ConfirmDialog.this.dismiss();
            }

        });

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.isConfirmed(false);
                ConfirmDialog.this.dismiss();
            }

        });



        int widthKu = ViewUtilities.GetInstance().getWidth()*80/100;
        if(widthKu <= ViewUtilities.GetInstance().convertDPtoPX(300))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(300);
        if(widthKu >= ViewUtilities.GetInstance().convertDPtoPX(500))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(500);
        FrameLayout container = (FrameLayout) findViewById(R.id.containerView);
        container.getLayoutParams().width = widthKu;





        //settingan background
        FrameLayout bgContainer = (FrameLayout) findViewById(R.id.bgContainer);
        BitmapDrawable bg = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            bgContainer.setBackgroundDrawable(bg);
        else
            bgContainer.setBackground(bg);

    }
}
