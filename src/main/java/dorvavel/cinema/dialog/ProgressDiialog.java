/*
 * Shows a loading dialog on a transparent theme from the dialog_progress layout, optionally
 * replacing its text.
 */
package dorvavel.cinema.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorvavel.cinema.R;
import dorvavel.cinema.utils.FontUtils;

public class ProgressDiialog extends Dialog {

	private FrameLayout rootView;
	private TextView txtLoading;
	public ProgressDiialog(Context context) {
		super(context, R.style.TransparantDialogTheme);
		this.setContentView(R.layout.dialog_progress);
        rootView = (FrameLayout)findViewById(R.id.rootView);
        txtLoading = (TextView)findViewById(R.id.text);

        FontUtils.setRobotoFont(context, rootView);

        // Taps outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);


	}


    /**
     * Sets the given text before the font is applied. Unlike the one-argument constructor, it
     * leaves the touch-outside behaviour at the dialog's default.
     */
    public ProgressDiialog(Context context, String txt) {
        super(context, R.style.TransparantDialogTheme);
        this.setContentView(R.layout.dialog_progress);
        rootView = (FrameLayout)findViewById(R.id.rootView);
        txtLoading = (TextView)findViewById(R.id.text);
        txtLoading.setText(txt);
        FontUtils.setRobotoFont(context, rootView);


    }
}
