/*
 * Runs a timed splash screen: three edge images are sized as fractions of the screen, and after
 * three seconds they slide off while the tiled background fades. A version check starts during the
 * animation, and when the top image's slide ends the activity finishes with RESULT_OK and calls
 * RecentUtils.checkVersion. The back key is ignored throughout.
 */
package dorvavel.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.utils.RecentUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SplashActivity extends BaseUIActivity {

	/**
	 * Left and right images are 20% of the view width and the top one 12% of the view height.
	 * closeSplash moves each by exactly that amount, so each one slides its own size off its edge.
	 */
	private ImageView sayapKiri, sayapKanan, sayapAtas;
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		sayapKiri = (ImageView) findViewById(R.id.sayapKiri);
		sayapKanan = (ImageView) findViewById(R.id.sayapKanan);
		sayapAtas = (ImageView) findViewById(R.id.sayapAtas);

		sayapKiri.getLayoutParams().width = viewWidth * 20 / 100;
		sayapKanan.getLayoutParams().width = viewWidth * 20 / 100;
		sayapAtas.getLayoutParams().height = viewHeight * 12 / 100;

		FrameLayout bckGradasi = (FrameLayout) findViewById(R.id.backGradasi);
		BitmapDrawable bg = (BitmapDrawable) Application.getInstance()
				.getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bckGradasi.setBackgroundDrawable(bg);
		} else {
			bckGradasi.setBackground(bg);
		}

		// Runs 3000 ms with one-second ticks, but onTick does nothing, so only onFinish matters.
		timer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				closeSplash();
			}
		};
		timer.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops closeSplash from running after the activity is gone.
		timer.cancel();
	}

	private void closeSplash() {
		FrameLayout backGradasi = (FrameLayout) findViewById(R.id.backGradasi);
		TranslateAnimation animKeKiri = new TranslateAnimation(0,
				(viewWidth * 20 / 100) * -1, 0, 0);
		animKeKiri.setDuration(1500);
		animKeKiri.setFillAfter(true);
		sayapKiri.startAnimation(animKeKiri);

		TranslateAnimation animKeKanan = new TranslateAnimation(0,
				(viewWidth * 20 / 100), 0, 0);
		animKeKanan.setDuration(1500);
		animKeKanan.setFillAfter(true);
		sayapKanan.startAnimation(animKeKanan);

		// At 2000 ms this is the longest animation (the side slides take 1500 and the fade 1200),
		// so its listener finishes the activity after the others are done.
		TranslateAnimation animKeAtas = new TranslateAnimation(0, 0, 0,
				(viewHeight * 12 / 100) * -1);
		animKeAtas.setDuration(2000);
		animKeAtas.setFillAfter(true);
		sayapAtas.startAnimation(animKeAtas);

		AlphaAnimation hilang = new AlphaAnimation(1f, 0f);
		hilang.setDuration(1200);
		hilang.setFillAfter(true);
		// The check starts while the animations run, with no listener passed.
		ApiLoad.loadCheckVersion(this, null);
		animKeAtas.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setResult(RESULT_OK);
				finish();
				// finish() does not stop this method, so the version check still runs after it.
				RecentUtils.checkVersion();
			}
		});
		backGradasi.startAnimation(hilang);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, SplashActivity.class);
	}

}
