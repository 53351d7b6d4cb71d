/*
 * Runs the app's launch path under Robolectric against a local backend. Home starts the splash for
 * a result, and the splash fetches check_version and stores the version, city and banners in
 * DataManager. Home, given RESULT_OK, then loads now_playing for that city into its grid. The
 * expected values are read from the backend through ask, so the test compares what the app stored
 * with the same answers instead of fixed numbers.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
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

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import dorvavel.cinema.data.APIConstant;
import dorvavel.cinema.data.DataManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Started once before any test in the class; both the app's requests and ask depend on it
		// answering.
		Backend.start();
	}

	/** The backend's answer to one request, read apart from the app. */
	private static JSONArray ask(String query) throws Exception {
		// The query is appended as it is, so extra parameters travel inside it, as in
		// "now_playing&city_id=" plus an id.
		try (InputStream in = new URL(APIConstant.APIGlobal + "?request_type=" + query).openStream()) {
			// The whole body is read and parsed as a JSON array; check_version's answer is used
			// through element 0.
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void launcherOpensSplashThenShowsNowPlaying() throws Exception {
		Application app = Application.getInstance();
		// On a device the HTTP client is set up before the app starts; here one fetch that is no
		// request of the app's sets it up, so the splash's check_version answers in the splash's time.
		boolean[] ready = new boolean[1];
		// The banner URL is made by swapping service.php for img/banner/1.png in APIGlobal. Only
		// the arrival of an answer matters; the bytes and status are not checked.
		new AQuery(app).ajax(APIConstant.APIGlobal.replace("service.php", "img/banner/1.png"), byte[].class, new AjaxCallback<byte[]>() {
			@Override
			public void callback(String url, byte[] image, AjaxStatus status) {
				ready[0] = true;
			}
		});
		Backend.waitFor(() -> ready[0]);
		JSONObject config = ask("check_version").getJSONObject(0);

		// The launcher intent is only the starting intent; the class built is always HomeActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();

		// The same intent object is handed back at receiveResult, which uses it to find the
		// request it answers.
		Intent splashIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		// Runs 3 seconds of posted main-thread work at once, then idles in 100 ms steps while
		// polling, because the check_version reply the splash waits for arrives off the main
		// looper.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Backend.waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return splash.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		// what only check_version gives, stored by the splash
		assertEquals(config.getInt("version"), DataManager.getInstance().getVersion());
		assertEquals(config.getString("city_id"), DataManager.getInstance().getCurrentCityID());
		assertEquals(Arrays.asList(config.getString("banner").split("#")), DataManager.getInstance().getListBanner());

		// Delivers RESULT_OK with no data to Home, which then loads the now-playing list for the
		// stored city.
		shadowOf(home).receiveResult(splashIntent, Activity.RESULT_OK, null);
		GridView grid = home.findViewById(R.id.gridViewKu);
		// The expected count is the length of the backend's own now_playing list for the city that
		// check_version gave, so the wait ends once the adapter holds every movie.
		int playing = ask("now_playing&city_id=" + config.getString("city_id")).length();
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == playing);
		// The title is NOW PLAYING followed by city_name upper-cased in parentheses; a city_name
		// of Jakarta gives "NOW PLAYING (JAKARTA)".
		assertEquals("NOW PLAYING (" + config.getString("city_name").toUpperCase() + ")",
				((TextView) home.findViewById(R.id.homeTitle)).getText().toString());
	}
}
