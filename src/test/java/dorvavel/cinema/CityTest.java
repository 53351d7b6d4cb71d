/*
 * Drives the city picker through the real screens under Robolectric against Backend, and checks
 * the version prompt. The first test opens Home, answers its splash with RESULT_OK and picks the
 * third city. It then hands the picker's result back to Home and checks that the Now Playing tab
 * reloads for that city. Next it clears the in-memory city list, stops Backend and reopens the
 * picker to check the cached list. The second test sets the app config's version and checks
 * whether checkVersion starts the market intent. Both tests depend on DataManager's singleton
 * state carrying over from one step to the next.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import dorvavel.cinema.data.AppConstant;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.utils.RecentUtils;

/** The city picker from Home's sliding menu, and the version check of the start. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	/**
	 * Backend is started once for the whole class; tests that stop it restart it in finally, so
	 * the tests after them still find it running.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The titles of a list's rows, as its adapter makes them. */
	private static List<String> titles(Activity a, int id) {
		// The id names the list or grid whose adapter is read.
		AbsListView list = a.findViewById(id);
		List<String> all = new ArrayList<>();
		// getView(i, null, list) makes the adapter build each row afresh, so titles are read even
		// for rows not laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			all.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		return all;
	}

	/** Opens the picker from the menu's first entry, as a user does. */
	private static SetCityActivity openPicker(HomeActivity home) {
		home.findViewById(R.id.homeBtnMenu).performClick();
		home.findViewById(R.id.SlidingBtn0).performClick();
		// The menu entry starts the picker for a result, and Robolectric does not launch it; the
		// intent is popped from the shadow's queue and used to build the picker.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		SetCityActivity picker = Robolectric.buildActivity(SetCityActivity.class, pick).setup().get();
		assertNotNull(picker.findViewById(R.id.containerView).getAnimation()); // the box slides in
		return picker;
	}

	@Test
	public void pickedCityIsSavedAndHomeReloadsItsTabForIt() throws Exception {
		Application app = Application.getInstance();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// On create, Home starts its splash for a result; answering RESULT_OK lets Home go on to
		// load its first tab.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AbsListView grid = home.findViewById(R.id.gridViewKu);
		// The load is asynchronous, so the test waits for the grid's adapter before opening the
		// menu.
		Backend.waitFor(() -> grid.getAdapter() != null);

		SetCityActivity picker = openPicker(home);
		Backend.waitFor(() -> picker.findViewById(R.id.progressBarKu).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("Jakarta (SELECTED)", "Bandung", "Surabaya"), titles(picker, R.id.listViewKu));
		AbsListView list = picker.findViewById(R.id.listViewKu);
		// Position 2 is the third row, Surabaya; the picker stores its ID and finishes.
		list.performItemClick(null, 2, 0);
		// A second of main-looper time runs the work the tap posted, including the finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("30", DataManager.getInstance().getCurrentCityID());

		// Robolectric does not deliver results between activities, so the picker's code and intent
		// are passed to Home by hand.
		shadowOf(home).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Both checks are needed: the grid must have an adapter again and be shown once the reload
		// for the new city is done.
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE);
		assertEquals("NOW PLAYING (SURABAYA)", ((TextView) home.findViewById(R.id.homeTitle)).getText().toString());
		assertEquals(Arrays.asList("The Last Lighthouse", "Night Market", "Paper Moons", "Signal Lost"), titles(home, R.id.gridViewKu));

		// after a restart, offline: the cached list, the new city marked, and Refresh to retry
		DataManager.getInstance().setListCity(new ArrayList<>());
		// Clearing the list leaves only the cache, as after a restart, so the picker must show the
		// stored list with the new city marked.
		Backend.stop();
		try {
			SetCityActivity again = openPicker(home);
			assertEquals(Arrays.asList("Jakarta", "Bandung", "Surabaya (SELECTED)"), titles(again, R.id.listViewKu));
			// Offline, the Refresh button must become enabled so the user can retry.
			Backend.waitFor(() -> again.findViewById(R.id.btnRefresh).isEnabled());
		} finally {
			// Restarted in finally so a failed assertion still leaves Backend up for the next
			// test.
			Backend.start();
		}
	}

	@Test
	public void checkVersionSendsToTheMarketOnlyForANewerVersion() {
		Application app = Application.getInstance();
		// Neither 1 nor 0 may start an activity, while 2 must start one.
		for (int version : new int[] { 1, 0 }) {
			DataManager.getInstance().setAppConfig(version, "10", "Jakarta");
			RecentUtils.checkVersion();
			// getNextStartedActivity pops the queue, so each check sees only what the preceding
			// checkVersion started.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		DataManager.getInstance().setAppConfig(2, "10", "Jakarta");
		RecentUtils.checkVersion();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market intent is a plain ACTION_VIEW on AppConstant.urlMarket.
		assertEquals(Uri.parse(AppConstant.urlMarket), market.getData());
	}
}
