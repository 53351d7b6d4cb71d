/*
 * Opens each entry of Home's sliding menu through the UI under Robolectric and checks the screen
 * it starts: favourite cinemas, theater near, movie news and info. open builds a fresh Home, taps
 * the menu and the entry, then builds the started screen from its intent. The theater-near tests
 * first clear DataManager's stored preferences and near list through firstRun. They then feed
 * fixes through the shadow LocationManager and advance the main looper to drive the screen's
 * timer. The news tests page through the list by scrolling its footer into view.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.adapter.MovieNewsAdapter;
import dorvavel.cinema.data.CinemaFavManager;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.model.CinemaModel;

/** The entries of Home's sliding menu: favourite cinemas, theater near, movie news, info. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void favouritesListNewestFirstAndOpenTheTheater() {
		// Starting from an empty store keeps the list independent of earlier tests.
		CinemaFavManager.getInstance().deleteAllFavorite();
		CinemaFavManager.getInstance().addFavorite(new CinemaModel("101", "Senayan Cinema", "2", "Jl. Asia Afrika 8", "-6.2253,106.7994", ""));
		CinemaFavManager.getInstance().addFavorite(new CinemaModel("202", "Braga Cinema", "0", "Jl. Braga 10", "-6.9175,107.6091", ""));
		CinemaFavActivity favs = open(CinemaFavActivity.class, R.id.SlidingBtn1);
		ListView list = favs.findViewById(R.id.listViewKu);
		// Braga Cinema, added last, is listed first.
		assertEquals(Arrays.asList("Braga Cinema", "Senayan Cinema"), titles(list));
		// Row 1 is therefore the first one added, ID 101.
		assertOpensTheater(favs, list, 1, "101");
	}

	@Test
	public void theaterNearListsTheNearestCinemasWithTheirDistance() throws Exception {
		// firstRun clears the stored location, so the screen must use the last known one set next.
		String provider = firstRun();
		// The last known fix is set before the screen opens, so it can load at once.
		shadowOf(locationManager()).setLastKnownLocation(provider, location(provider, -6.2290, 106.8000));
		TheaterNearActivity near = open(TheaterNearActivity.class, R.id.SlidingBtn2);
		ListView list = near.findViewById(R.id.listViewKu);
		// The near list holds ten cinemas.
		Backend.waitFor(() -> list.getAdapter().getCount() == 10);
		List<String> rows = titles(list);
		// The nearest cinema's distance shows in metres and is matched as 4xx m; farther ones show
		// kilometres with one decimal, as "3.8 km".
		assertTrue(rows.get(0), rows.get(0).matches("Senayan Cinema \\(4\\d\\d m\\)"));
		assertEquals("Kemang Cinema (3.8 km)", rows.get(1));
		// Position 0 is the nearest cinema, Senayan Cinema, ID 101.
		assertOpensTheater(near, list, 0, "101");
	}

	@Test
	public void theaterNearLoadsTheFirstFixOnceAndReloadsAfterAMoveOfAKilometreOrMore() throws Exception {
		String provider = firstRun();
		TheaterNearActivity near = open(TheaterNearActivity.class, R.id.SlidingBtn2);
		ListView list = near.findViewById(R.id.listViewKu);
		// With no last known location, this move gives the first fix after the screen opened.
		move(provider, -6.2290, 106.8000);
		// the screen's timer looks for it every 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Backend.waitFor(() -> list.getAdapter().getCount() == 10);
		// Every dialog shown so far, including the loading one, must be closed once the list has
		// loaded.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
		Dialog loading = ShadowDialog.getLatestDialog();

		// This move is well under a kilometre, so no reload starts and the latest dialog stays the
		// same one.
		move(provider, -6.2300, 106.8030);
		assertSame(loading, ShadowDialog.getLatestDialog());
		// A move of many kilometres reloads the list, and another cinema comes first.
		move(provider, -6.9000, 107.6000);
		Backend.waitFor(() -> titles(list).get(0).startsWith("Dago Cinema ("));
	}

	@Test
	public void theaterNearAMoveWhileWaitingForTheLocationLeavesNoDialogShown() throws Exception {
		String provider = firstRun();
		TheaterNearActivity near = open(TheaterNearActivity.class, R.id.SlidingBtn2);
		ListView list = near.findViewById(R.id.listViewKu);
		// two fixes before the timer's next look: the second, far from the first, loads at once
		shadowOf(locationManager()).simulateLocation(location(provider, -6.9000, 107.6000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(locationManager()).simulateLocation(location(provider, -6.2290, 106.8000));
		// The wait needs both the ten rows and the latest dialog closed; the loop then checks that
		// no earlier dialog was left open.
		Backend.waitFor(() -> list.getAdapter().getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void theaterNearWithoutALocationFor30SecondsSaysSoAndCloses() throws Exception {
		firstRun();
		TheaterNearActivity near = open(TheaterNearActivity.class, R.id.SlidingBtn2);
		// At 29 s the screen is still waiting; 2 s more passes the 30 s limit, when it toasts and
		// finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(near.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("CAN'T GET CURRENT LOCATION", ShadowToast.getTextOfLatestToast());
		assertTrue(near.isFinishing());
	}

	@Test
	public void movieNewsPagesOnAtItsFooterAndATapShowsTheText() throws Exception {
		MovieNewsActivity news = open(MovieNewsActivity.class, R.id.SlidingBtn3);
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.listViewKu)).getRefreshableView();
		// a page is as many rows as fit the screen: 9 here
		for (int n : new int[] {9, 18, 25}) {
			// Each page is waited for with the footer off screen. Scrolling just past the last row
			// then brings the footer into view, which asks for the next page; the third page is
			// short, which makes 25.
			Backend.waitFor(() -> DataManager.getInstance().getListNews().size() == n && footer(list) == null);
			// Headers plus n is the footer's position, right after the n rows.
			list.setSelection(list.getHeaderViewsCount() + n);
		}
		// with all 25 loaded the footer stays idle, it asks no more
		Backend.waitFor(() -> footer(list) != null);
		assertEquals("Load More", footer(list));
		assertEquals(25, titles(list).size());
		// The third news row.
		assertEquals("Night Market sequel confirmed", titles(list).get(2));

		// The position counts the header, so this taps the third news row.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 2);
		TextView desc = news.findViewById(R.id.detailDesc);
		assertEquals("Night Market sequel confirmed", ((TextView) news.findViewById(R.id.detailTitle)).getText().toString());
		// The title shows at once, with a placeholder until the text arrives.
		assertEquals("Loading Description...", desc.getText().toString());
		Backend.waitFor(() -> desc.getText().toString().equals("Shooting starts after the rainy season."));
	}

	@Test
	public void aNewsTextAskedWhileTheListReloadsStillShows() throws Exception {
		MovieNewsActivity news = open(MovieNewsActivity.class, R.id.SlidingBtn3);
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.listViewKu)).getRefreshableView();
		Backend.waitFor(() -> DataManager.getInstance().getListNews().size() == 9);
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 2);
		// a pull reloads the list before the text has come
		((MovieNewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).refreshNews();
		// The text must still arrive even though refreshNews reloaded the list in between.
		TextView desc = news.findViewById(R.id.detailDesc);
		Backend.waitFor(() -> desc.getText().toString().equals("Shooting starts after the rainy season."));
	}

	@Test
	public void movieNewsAsksNoMoreAfterAFailedLoad() throws Exception {
		// as on a first run, offline
		firstRun();
		// An empty news list as well, so nothing cached can fill the screen.
		DataManager.getInstance().setListNews(new ArrayList<>());
		Backend.stop();
		try {
			MovieNewsActivity news = open(MovieNewsActivity.class, R.id.SlidingBtn3);
			ListView list = ((PullToRefreshListView) news.findViewById(R.id.listViewKu)).getRefreshableView();
			// After the failed load the footer shows Load More and stays idle.
			Backend.waitFor(() -> "Load More".equals(footer(list)));
		} finally {
			Backend.start();
		}
	}

	@Test
	public void infoOpensAndBackClosesIt() {
		InfoActivity info = open(InfoActivity.class, R.id.SlidingBtn4);
		// Both key down and key up are sent, as a real back press delivers them.
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A second of looper time lets the screen's closing work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(info.isFinishing());
	}

	/** Opens Home's menu, taps the entry and starts the screen it opens. */
	private static <T extends Activity> T open(Class<T> screen, int entry) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(Application.getInstance())).setup().get();
		// Home's splash intent is popped, so the next intent popped is the one the menu entry
		// starts.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.homeBtnMenu).performClick();
		home.findViewById(entry).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Checks that the entry opened the expected screen before building it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertOpensTheater(Activity screen, ListView list, int pos, String cinemaID) {
		// Position and ID are passed as the same value; the lists checked here are read without
		// header offsets.
		list.performItemClick(null, pos, pos);
		assertEquals(TheaterDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(cinemaID, DataManager.getInstance().getCinemaDetail().getCinemaID());
	}

	/** The titles of the list's rows, the news footer left out. */
	private static List<String> titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The news list wraps its adapter for headers, so the wrapped one is unwrapped to count
		// only real rows.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		// MovieNewsAdapter's last item is its footer, so one fewer row is read for it.
		for (int i = 0; i < adapter.getCount() - (adapter instanceof MovieNewsAdapter ? 1 : 0); i++)
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
		return rows;
	}

	/** The text of the news footer while it is on screen. */
	private static String footer(ListView list) {
		// Only laid-out children are searched, so null means the footer is not on screen.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.btnRefresh) != null)
				return ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
		return null;
	}

	/**
	 * Forgets the location the app keeps (it never stores 0) and the near list, as on a first run,
	 * and returns the provider the near screen asks.
	 */
	private static String firstRun() throws Exception {
		// Reflection reaches DataManager's private preferences; commit writes the clear at once,
		// so the next screen already finds them empty.
		Field prefs = DataManager.class.getDeclaredField("appPreference");
		prefs.setAccessible(true);
		((SharedPreferences) prefs.get(DataManager.getInstance())).edit().clear().commit();
		DataManager.getInstance().setListCinemaNear(null);
		// Passing false asks for the best provider whether or not it is enabled.
		return locationManager().getBestProvider(new Criteria(), false);
	}

	/** The device reports a new location, 2 s after the last. */
	private static void move(String provider, double lat, double lng) {
		// Advancing the clock first lets the screen's timer run before the fix arrives; the idle
		// after it delivers the fix's callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(locationManager()).simulateLocation(location(provider, lat, lng));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LocationManager locationManager() {
		return (LocationManager) Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location location(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Both wall time and elapsed time are set, since a Location without them counts as
		// incomplete.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}
}
