/*
 * Shows a static info screen: onCreate binds the header and bottom views kept in the base
 * activity, tiles a repeating bitmap behind the bottom container and starts the fade-in, while
 * createIntent builds a plain explicit intent with no extras.
 */
package dorvavel.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorvavel.cinema.utils.FontUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class InfoActivity extends BaseUIActivityAnim {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);
		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);

		btnBack.setOnClickListener(this);

		// The drawable is cast to BitmapDrawable so its tile mode can be set; repeating on both
		// axes fills the container with the texture instead of stretching one copy.
		BitmapDrawable bg = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// setBackground exists only from API 16, so older devices take the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bottomContainer.setBackgroundDrawable(bg);
		} else {
			bottomContainer.setBackground(bg);
		}

		startFadeAnim();
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, InfoActivity.class);
	}

}
