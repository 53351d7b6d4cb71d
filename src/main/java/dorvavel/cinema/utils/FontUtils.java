/*
 * Walks a view tree depth first and gives every TextView leaf the sans-serif typeface, keeping
 * that text's current style.
 */
package dorvavel.cinema.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets Roboto, Android's own sans-serif family, on every text of a view tree, keeping each
 * text's style.
 */
public class FontUtils {

	public static void setRobotoFont(Context context, View view) {
		// Groups are only recursed into. EditText and Button are TextViews, so they are changed
		// too.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setRobotoFont(context, group.getChildAt(i));
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A bold text stays bold. A TextView with no typeface set gets NORMAL, so getStyle is
			// never called on null.
			text.setTypeface(Typeface.create("sans-serif", text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle()));
		}
	}
}
