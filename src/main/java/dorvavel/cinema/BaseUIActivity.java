/*
 * Base activity that, in onCreate, stores itself as the context, reads the display size in px from
 * ViewUtilities and builds a fade-in and a shake animation for subclasses to start on their views.
 * rootView and containerView are never set here; each subclass assigns them from its own layout.
 */
package dorvavel.cinema;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import dorvavel.cinema.utils.ViewUtilities;

/**
 * Base of every screen: the context, the screen size in px, the root and container views that a
 * screen looks up, and the shared fade-in and shake animations.
 */
public class BaseUIActivity extends Activity {

	protected Context context;
	protected int viewWidth, viewHeight;
	protected FrameLayout rootView, containerView;
	protected Animation fadein, shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The whole display's size from the app's display metrics, read again each time an
		// activity is created.
		viewWidth = ViewUtilities.GetInstance().getWidth();
		viewHeight = ViewUtilities.GetInstance().getHeight();

		fadein = new AlphaAnimation(0f, 1f);
		fadein.setDuration(500);

		// Moves the view up to 10 px to the right and back. CycleInterpolator(5) repeats the sine
		// cycle five times in the 500 ms, so the view shakes five times.
		shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(5));
	}
}
