/*
 * Lazily created singleton that reads the Application's display metrics on every call, so sizes
 * follow configuration changes such as rotation.
 */
package dorvavel.cinema.utils;

import android.util.DisplayMetrics;

import dorvavel.cinema.Application;

/**
 * Screen size in px and dp to px conversion, from the display metrics of the app.
 */
public class ViewUtilities {

	private static ViewUtilities instance;

	public static ViewUtilities GetInstance() {
		if (instance == null)
			instance = new ViewUtilities();
		return instance;
	}

	private DisplayMetrics getMetrics() {
		return Application.getInstance().getResources().getDisplayMetrics();
	}

	public int getWidth() {
		return getMetrics().widthPixels;
	}

	public int getHeight() {
		return getMetrics().heightPixels;
	}

	public int convertDPtoPX(int dp) {
		// Worked example: 10 dp at density 1.5 gives 15 px. Rounding keeps 3 dp at 1.5 as 5 px
		// rather than truncating 4.5 to 4.
		return Math.round(dp * getMetrics().density);
	}
}
