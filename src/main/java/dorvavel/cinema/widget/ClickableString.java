/*
 * Adapts a View.OnClickListener to a ClickableSpan, so part of a text can run the same click code
 * as a button.
 */
package dorvavel.cinema.widget;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span of text that hands its click to an OnClickListener.
 */
public class ClickableString extends ClickableSpan {

	private View.OnClickListener listener;

	public ClickableString(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener receives the widget that holds the span, normally its TextView.
		listener.onClick(v);
	}
}
