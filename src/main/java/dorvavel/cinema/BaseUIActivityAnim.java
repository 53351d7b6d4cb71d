/*
 * Base screen that animates its header and body in and out, and closes itself when the user swipes
 * open the left sliding menu or presses back. Subclasses must assign topContainer, bottomContainer
 * and btnBack before startFadeAnim, doFinishAnimRoot or onClick run, because the animations start
 * on those views. The back key and the back button both go through doFinishAnimRoot, which calls
 * finish only when the bottom animation ends. It also keeps a pending share action, which session
 * state changes can reset.
 */
package dorvavel.cinema;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class BaseUIActivityAnim extends BaseUIActivity implements View.OnClickListener {

	
	protected FrameLayout topContainer,btnBack,bottomContainer;
	protected TextView title;
	protected SlidingMenu slidingMenu;
	
	protected UiLifecycleHelper uiHelper;
	
	protected enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}
	
	/**
	 * Forwards every session status change to onSessionStateChange, so subclasses override that
	 * method rather than the callback.
	 */
	protected Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	protected PendingAction pendingAction = PendingAction.NONE;
	
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    // Drop the pending action when the login was cancelled or refused
		if (pendingAction != PendingAction.NONE &&
		        (exception instanceof FacebookOperationCanceledException ||
		        exception instanceof FacebookAuthorizationException)) {
			pendingAction = PendingAction.NONE;
		}
	}
	
	@SuppressWarnings({ "incomplete-switch"})
	protected void handlePendingAction() {
	    // Reads and clears the pending action before dispatching, so an action is handled at most
	    // once even if this is called again.
	    PendingAction previouslyPendingAction = pendingAction;
	    pendingAction = PendingAction.NONE;

	    switch (previouslyPendingAction) {
	        case NONE:
	            break;
	        case POST_PHOTO:
	            break;
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		settingSlidingMenu();
	}

	
	/**
	 * Runs from onCreate before subclasses set their content view; the menu is attached to the
	 * whole window and is as wide as the view, so swiping it open covers the full width.
	 */
	protected void settingSlidingMenu(){
		
		slidingMenu = new SlidingMenu(context);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.sliding_kosong);
		slidingMenu.setFadeDegree(1.0f);
		slidingMenu.setBehindScrollScale(0.5f);
		slidingMenu.setBehindWidth(viewWidth);
		
		// Opening the menu finishes the activity, so the swipe acts as a close gesture rather than
		// showing a menu to use.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				finish();
			}
		});
	}
	
	/**
	 * Entry animation: the top container fades in over 500 ms while sliding down from 100 px above
	 * its place. The bottom one fades in over 600 ms while rising from half the view height below,
	 * e.g. 960 px when viewHeight is 1920. Both slides take 400 ms.
	 */
	protected void startFadeAnim(){
		
		// AnimationSet(true) makes the fade and the slide share one interpolator, and setFillAfter
		// keeps the end state once the animation stops.
		AnimationSet animTop = new AnimationSet(true);
		AlphaAnimation animTop1 = new AlphaAnimation(0, 1);
		animTop1.setFillAfter(true);
		animTop1.setDuration(500);
		TranslateAnimation animTop2 = new TranslateAnimation(0, 0, -100, 0);
		animTop2.setDuration(400);
		animTop2.setFillAfter(true);
		animTop.addAnimation(animTop1);
		animTop.addAnimation(animTop2);
		topContainer.startAnimation(animTop);
		
		AnimationSet animBottom = new AnimationSet(true);
		AlphaAnimation animBottom1 = new AlphaAnimation(0, 1);
		animBottom1.setFillAfter(true);
		animBottom1.setDuration(600);
		TranslateAnimation animBottom2 = new TranslateAnimation(0, 0, viewHeight/2, 0);
		animBottom2.setDuration(400);
		animBottom2.setFillAfter(true);
		animBottom.addAnimation(animBottom1);
		animBottom.addAnimation(animBottom2);
		bottomContainer.startAnimation(animBottom);
		
	}
	
	/**
	 * Exit animation that mirrors startFadeAnim: the top slides up 100 px and the bottom slides
	 * down half the view height, while both fade out over 500 ms.
	 */
	protected void doFinishAnimRoot(){
		
		AnimationSet animTop = new AnimationSet(true);
		AlphaAnimation animTop1 = new AlphaAnimation(1, 0);
		animTop1.setFillAfter(true);
		animTop1.setDuration(500);
		TranslateAnimation animTop2 = new TranslateAnimation(0, 0, 0, -100);
		animTop2.setDuration(400);
		animTop2.setFillAfter(true);
		animTop.addAnimation(animTop1);
		animTop.addAnimation(animTop2);
		topContainer.startAnimation(animTop);

		AnimationSet animBottom = new AnimationSet(true);
		AlphaAnimation animBottom1 = new AlphaAnimation(1, 0);
		animBottom1.setFillAfter(true);
		animBottom1.setDuration(500);
		TranslateAnimation animBottom2 = new TranslateAnimation(0, 0, 0, viewHeight/2);
		animBottom2.setDuration(450);
		animBottom2.setFillAfter(true);
		animBottom.addAnimation(animBottom1);
		animBottom.addAnimation(animBottom2);
		bottomContainer.startAnimation(animBottom);

		// The listener is attached after start but before the set can end; finish runs when the
		// bottom set, whose longest child is 500 ms, completes, so the screen stays until the
		// slide-out has played.
		animBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled here, so subclasses that register this listener on other
		// views must override onClick.
		if(v == btnBack){
			
			doFinishAnimRoot();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key down so the framework does not act on it; the close happens on key
		// up.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Routes the hardware back key through onBackPressed so it plays the exit animation
			// instead of finishing at once.
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		
		// Replaces the default immediate finish; the activity ends when the bottom animation in
		// doFinishAnimRoot completes.
		doFinishAnimRoot();
	}
}
