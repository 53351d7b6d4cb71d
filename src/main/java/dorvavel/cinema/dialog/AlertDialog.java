/*
 * Builds a one-button message dialog on a transparent theme from the dialog_alert layout, closing
 * it when the button or the area outside it is tapped. Both constructors run the same setup. The
 * first shows plain text in a box 80% of the screen width, held between 300 and 500 dp. The second
 * renders the message as HTML, left-aligned, in a box the size of the whole screen. Both tile a
 * bitmap behind the content.
 */
package dorvavel.cinema.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ViewUtilities;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlertDialog extends Dialog {

    private FrameLayout rootView;

    private FrameLayout btnYes;
    private TextView txtMessage;

    public AlertDialog(final Context context, String messageNya) {
        super(context, R.style.TransparantDialogTheme);
        this.setContentView(R.layout.dialog_alert);
        rootView = (FrameLayout) this.findViewById(R.id.rootView);
        FontUtils.setRobotoFont(context, rootView);
        btnYes = (FrameLayout)findViewById(R.id.btnYes);
        this.setCanceledOnTouchOutside(true);
        txtMessage = (TextView) findViewById(R.id.message);
        // A null message leaves the layout's own text in place.
        if(messageNya != null)
            txtMessage.setText(messageNya);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() resolves to the enclosing dialog, because the click listener has no
                // method of that name.
                dismiss();
            }

        });


        // Multiplying before dividing keeps integer precision: a 1080 px width gives 1080*80/100 =
        // 864, while 1080/100*80 would give 800. The floor is applied before the ceiling, so if
        // convertDPtoPX(300) is 900, then 864 is raised to 900.
        int widthKu = ViewUtilities.GetInstance().getWidth()*80/100;
        if(widthKu <= ViewUtilities.GetInstance().convertDPtoPX(300))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(300);
        if(widthKu >= ViewUtilities.GetInstance().convertDPtoPX(500))
            widthKu = ViewUtilities.GetInstance().convertDPtoPX(500);
        FrameLayout container = (FrameLayout) findViewById(R.id.containerView);
        container.getLayoutParams().width = widthKu;





        //settingan background
        FrameLayout bgContainer = (FrameLayout) findViewById(R.id.bgContainer);
        // The cast needs the resource to be a bitmap drawable. Repeat mode on both axes fills
        // bgContainer with copies of the image rather than stretching it.
        BitmapDrawable bg = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable. The class-level TargetApi annotation keeps lint from flagging the
        // newer call.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            bgContainer.setBackgroundDrawable(bg);
        else
            bgContainer.setBackground(bg);

    }

    public AlertDialog(final Context context, String messageNya, boolean isFull) {
        super(context, R.style.TransparantDialogTheme);
        this.setContentView(R.layout.dialog_alert);
        rootView = (FrameLayout) this.findViewById(R.id.rootView);
        FontUtils.setRobotoFont(context, rootView);
        btnYes = (FrameLayout)findViewById(R.id.btnYes);
        this.setCanceledOnTouchOutside(true);
        txtMessage = (TextView) findViewById(R.id.message);
        if(messageNya != null)
            txtMessage.setText(Html.fromHtml(messageNya));
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        txtMessage.setGravity(Gravity.LEFT);

        FrameLayout container = (FrameLayout) findViewById(R.id.containerView);
        // Width and height come straight from ViewUtilities, without the 300–500 dp clamp.
        container.getLayoutParams().width = ViewUtilities.GetInstance().getWidth();
        container.getLayoutParams().height = ViewUtilities.GetInstance().getHeight();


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
