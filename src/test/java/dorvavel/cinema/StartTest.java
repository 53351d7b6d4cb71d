package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import dorvavel.cinema.data.DataManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void launcherOpensSplashThenShowsNowPlaying() throws Exception {
		Application app = Application.getInstance();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

		Intent splashIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Backend.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return splash.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertEquals(1, DataManager.getInstance().getVersion());

		shadowOf(home).receiveResult(splashIntent, Activity.RESULT_OK, null);
		GridView grid = home.findViewById(R.id.gridViewKu);
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertTrue(((TextView) home.findViewById(R.id.homeTitle)).getText().toString().startsWith("NOW PLAYING ("));
	}
}
