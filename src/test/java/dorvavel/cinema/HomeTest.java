/*
 * Exercises Home's bottom tabs under Robolectric against Backend. It covers Now Playing and Coming
 * Soon in the grid, Theater in the list, offline fallbacks to the cached lists, the top banner
 * slide and pull to refresh. Every test first calls startHome, which builds Home from the launcher
 * intent, answers the splash and waits for the grid. The helpers tab, row and titles then switch
 * tabs and read the rows as laid out. DataManager's singleton keeps the lists and their load times
 * between steps, and the offline test relies on that; tests that stop Backend restart it in
 * finally.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import dorvavel.cinema.data.DataManager;

/** Home's tabs (Now Playing, Theater, Coming Soon), offline lists, banners and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Expected titles in the order the stub serves them for Jakarta, the city these tests start
	 * in.
	 */
	private static final List<String> JAKARTA_MOVIES = Arrays.asList("The Last Lighthouse", "Rocket Garden", "Night Market", "Paper Moons", "Signal Lost");
	private static final List<String> JAKARTA_CINEMAS = Arrays.asList("Senayan Cinema", "Kemang Cinema", "Kelapa Gading Cinema", "Cikini Cinema");
	private static final List<String> COMING = Arrays.asList("Monsoon Road", "Quiet Harbour", "Clockwork Orchard");

	/**
	 * Kept so the banner test can pause and resume Home.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	/**
	 * The splash intent Home started, kept so the banner test can build the splash later.
	 */
	private Intent splash;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** Home from the launcher intent, its splash closed with RESULT_OK, Now Playing loaded. */
	private void startHome() throws Exception {
		Application app = Application.getInstance();
		controller = Robolectric.buildActivity(HomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		home = controller.get();
		// Home starts the splash for a result; answering RESULT_OK lets Home load Now Playing.
		splash = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(splash, Activity.RESULT_OK, null);
		// Waits until the grid is both shown and filled.
		Backend.waitFor(() -> shown(R.id.gridViewKu) > 0);
	}

	/** Rows of the list or grid as shown, 0 while it is hidden or detached. */
	private int shown(int id) {
		AbsListView list = home.findViewById(id);
		// Both checks are needed: a view may keep an adapter while it is hidden, and a shown view
		// may have no adapter yet.
		return list.getVisibility() == View.VISIBLE && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
	}

	private View tab(int n) throws Exception {
		// Index n picks the nth bottom button: 0 Now Playing, 1 Theater, 2 Coming Soon.
		int[] ids = { R.id.homeBtnBottom0, R.id.homeBtnBottom1, R.id.homeBtnBottom2 };
		home.findViewById(ids[n]).performClick();
		// Theater (n = 1) fills the list and the other two fill the grid, so the wait and the
		// return look at the matching view.
		int list = n == 1 ? R.id.listViewKu : R.id.gridViewKu;
		// The wait also ends on the network error, so tab returns while offline instead of timing
		// out.
		Backend.waitFor(() -> shown(list) > 0 || home.findViewById(R.id.networkError).getVisibility() == View.VISIBLE);
		return home.findViewById(list);
	}

	/** The row's view as laid out. */
	private View row(View list, int pos) {
		// Idling runs pending layout so getChildAt finds the row; a row not yet laid out would
		// come back null.
		shadowOf(Looper.getMainLooper()).idle();
		return ((AbsListView) list).getChildAt(pos);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<String> titles(View list) {
		List<String> all = new ArrayList<>();
		// Rows are read as laid out, not from getView, so every row must fit on screen for this to
		// work.
		for (int i = 0; i < ((AbsListView) list).getAdapter().getCount(); i++)
			all.add(text(row(list, i), R.id.title));
		return all;
	}

	/** Taps a movie and builds the detail it starts. */
	private Activity tap(View grid, int pos) {
		((AbsListView) grid).performItemClick(row(grid, pos), pos, 0);
		// The tap starts MovieDetailActivity without a result; its intent is popped and used to
		// build the screen.
		return Robolectric.buildActivity(MovieDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void nowPlayingListsTheCityMoviesAndOpensOneWithBuyTicket() throws Exception {
		startHome();
		View grid = home.findViewById(R.id.gridViewKu);
		assertEquals(JAKARTA_MOVIES, titles(grid));
		// Position 2 is Night Market, the third of JAKARTA_MOVIES.
		Activity detail = tap(grid, 2);
		assertEquals("NIGHT MARKET", text(detail.getWindow().getDecorView(), R.id.movieTitle));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnBuyTicket).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnPlayingAt).getVisibility());
	}

	@Test
	public void theaterTabListsTheCityCinemasAndOpensOne() throws Exception {
		startHome();
		View list = tab(1);
		assertEquals("THEATER (JAKARTA)", text(home.getWindow().getDecorView(), R.id.homeTitle));
		assertEquals(JAKARTA_CINEMAS, titles(list));
		assertEquals("JL. ASIA AFRIKA NO. 8, SENAYAN", text(row(list, 0), R.id.desc));
		// In the stub's data only the first cinema carries the M-TIX mark, so its row shows it and
		// the second row hides it.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mTix).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.mTix).getVisibility());
		((AbsListView) list).performItemClick(row(list, 2), 2, 0);
		// Tapping the third row opens the theater detail and leaves that cinema in DataManager,
		// where its ID must be 103.
		assertEquals(TheaterDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("103", DataManager.getInstance().getCinemaDetail().getCinemaID());
	}

	@Test
	public void comingSoonOpensTheMovieWithoutPlayingAtAndBuyTicket() throws Exception {
		startHome();
		View grid = tab(2);
		assertEquals(COMING, titles(grid));
		Activity detail = tap(grid, 1);
		assertEquals("QUIET HARBOUR", text(detail.getWindow().getDecorView(), R.id.movieTitle));
		// A Coming Soon movie is not yet playing, so both Buy Ticket and Playing At stay hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.btnBuyTicket).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnPlayingAt).getVisibility());
	}

	@Test
	public void offlineEachTabShowsTheErrorAndItsCachedList() throws Exception {
		startHome();
		// Opening the other two tabs first loads their lists and times, which the offline loop
		// reads back.
		tab(1);
		tab(2);
		DataManager dm = DataManager.getInstance();
		// Times are taken while online; offline, each tab must show the same time as its
		// last-update text.
		String[] times = { dm.getNowPlayingJSONTime(), dm.getListCinemaJSONTime(), dm.getComingSoonJSONTime() };
		List<List<String>> lists = Arrays.asList(JAKARTA_MOVIES, JAKARTA_CINEMAS, COMING);
		// Backend is stopped so every tab load fails.
		Backend.stop();
		try {
			// as after a restart: only the caches are left
			dm.setListNowPlaying(new ArrayList<>());
			dm.setListCinema(new ArrayList<>());
			dm.setListComingSoon(new ArrayList<>());
			// Each tab must show the network error over its cached list, and the pull header's sub
			// text must carry that cache's time.
			for (int n = 0; n < 3; n++) {
				View list = tab(n);
				assertEquals(View.VISIBLE, home.findViewById(R.id.networkError).getVisibility());
				assertEquals(lists.get(n), titles(list));
				// An empty time would let the text check below pass without proving anything.
				assertFalse(times[n].isEmpty());
				assertEquals(times[n], text(home.findViewById(R.id.scrollViewKu), com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text));
			}
		} finally {
			Backend.start();
		}
	}

	@Test
	public void slideShowsTheBundledBannerThenTheServerBannersInTurn() throws Exception {
		startHome();
		ImageView slide = home.findViewById(R.id.imageSlide);
		// Five seconds of slide time pass with no banners loaded, so the bundled image stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(R.drawable.img_top_banner, shadowOf(slide.getDrawable()).getCreatedFromResId());

		// the splash (skipped above) loads check_version; Home comes back to the front
		SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// The looper is advanced inside the wait because the splash finishes from posted
		// main-thread work that waiting alone would not run.
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return splashActivity.isFinishing();
		});
		// The config brings three server banners.
		assertEquals(3, DataManager.getInstance().getListBanner().size());
		controller.pause().resume();
		// Four turns of 5 s walk banners 1, 2, 3 and then back to 1, since i % 3 + 1 gives 1, 2,
		// 3, 1 for i = 0 to 3.
		for (int i = 0; i < 4; i++) {
			// Banner URLs sit beside the service URL, under img/banner/.
			String url = Backend.url().replace("service.php", "img/banner/" + (i % 3 + 1) + ".png");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// A banner counts as shown only when the view's AQuery URL tag names it and its bitmap
			// is the one AQuery cached in memory for that URL.
			Backend.waitFor(() -> url.equals(slide.getTag(AQuery.TAG_URL)) && slide.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) slide.getDrawable()).getBitmap() == BitmapAjaxCallback.getMemoryCached(url, 0));
		}
	}

	/** Drags the scroll view down from its top and lets go, as a finger does. */
	private void pull(View scroll) {
		// The drag goes from y 0 to 1000 in 20 px steps, one ACTION_DOWN and then moves, long
		// enough for the view to start a refresh.
		for (int y = 0; y <= 1000; y += 20)
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		// The ACTION_UP at the last point is the release.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void pullReloadsTheOpenTab() throws Exception {
		startHome();
		tab(1);
		PullToRefreshScrollView scroll = home.findViewById(R.id.scrollViewKu);
		View error = home.findViewById(R.id.networkError);
		Backend.stop();
		try {
			// With Backend stopped, the pull on the Theater tab must end in the network error.
			pull(scroll);
			Backend.waitFor(() -> error.getVisibility() == View.VISIBLE);
		} finally {
			Backend.start();
		}
		// With Backend back up, a second pull must clear the error and show the cinemas again.
		pull(scroll);
		Backend.waitFor(() -> error.getVisibility() == View.GONE && shown(R.id.listViewKu) > 0);
		assertEquals(JAKARTA_CINEMAS, titles(home.findViewById(R.id.listViewKu)));
		// The refresh must also have ended, not only loaded.
		assertFalse(scroll.isRefreshing());
		// the M-TIX tab reloads nothing, its pull ends
		home.findViewById(R.id.homeBtnBottom3).performClick();
		pull(scroll);
		// One second of looper time lets any pending end of the refresh run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(scroll.isRefreshing());
	}
}
