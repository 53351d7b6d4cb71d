/*
 * Stand-in for the SlidingMenu library, which no package registry serves. A small working
 * replacement with only the members the app calls: the window's content lies above a menu, a
 * call or a swipe slides the content aside to show the menu, another slides it back. The slide is
 * instant; the fade, scroll scale and shadow settings are taken and not drawn.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout behind;
	private View above, menu;
	private int behindWidth, touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private float downX, downY;
	private OnOpenListener onOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the window's content (SLIDING_WINDOW) or the content view (SLIDING_CONTENT) above the
	 * menu, and puts this view in its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
				: (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = content;
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(res, behind, false);
		behind.addView(menu);
	}

	public View getMenu() {
		return menu;
	}

	/**
	 * Only LEFT, the menu at the left, is known here.
	 */
	public void setMode(int mode) {
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		if (menu != null)
			menu.getLayoutParams().width = width;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setShadowDrawable(int res) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(behindWidth);
		menuShowing = true;
		if (onOpenListener != null)
			onOpenListener.onOpen();
	}

	public void showContent() {
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		menuShowing = false;
	}

	/**
	 * A sideways swipe to the right opens the menu, unless the touch mode is TOUCHMODE_NONE; one
	 * to the left closes it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// Here any sideways swipe opens the menu, including under TOUCHMODE_MARGIN, while
				// SlidingMenu with TOUCHMODE_MARGIN accepts only swipes that start near the screen
				// edge.
				if (dx > 0 && !menuShowing && touchModeAbove != TOUCHMODE_NONE) {
					showMenu();
					return true;
				} else if (dx < 0 && menuShowing) {
					showContent();
					return true;
				}
			}
		}
		return false;
	}
}
