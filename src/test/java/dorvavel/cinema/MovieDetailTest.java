/*
 * Checks MovieDetailActivity's text, buttons, trailer, share and Playing At list under Robolectric
 * against Backend. Most tests build the screen from createIntent with a model made by movie(). A
 * null model makes the screen load the movie by its ID instead. Playing At rows come from a list
 * shared in DataManager, so one test checks that a screen keeps its own rows when later detail
 * screens open and close above it. pull and cinemas drive the pull-to-refresh reload and wait for
 * it to end, and the failure test runs with Backend stopped.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.model.MovieModel;

/**
 * Each test builds fresh screens; only DataManager's singletons and Backend carry state from one
 * test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Only genre, director and trailer vary between tests; the fixed "118" duration shows as "118
	 * Minutes".
	 */
	private static MovieModel movie(String genre, String director, String trailer) {
		return new MovieModel("1", "1", "The Last Lighthouse", "", "118", genre, "Nusa Films", "Teluk Pictures", director,
				"Dimas Prakoso", "Adi Nugraha, Maya Lestari", "site.test/1", "A lighthouse keeper's last winter.", false, trailer);
	}

	private static MovieDetailActivity open(MovieModel movie) {
		// as Home's Now Playing tap builds it; a null model is the "by id" form
		return Robolectric.buildActivity(MovieDetailActivity.class,
				MovieDetailActivity.createIntent(Application.getInstance(), "1", movie, true)).setup().get();
	}

	private static String text(MovieDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(MovieDetailActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static ListView list(MovieDetailActivity a) {
		// The rows live in the refreshable ListView inside the pull-to-refresh wrapper, with its
		// header views first.
		return ((PullToRefreshListView) a.findViewById(R.id.listViewKu)).getRefreshableView();
	}

	/** Pulls the Playing At list down and lets it go. */
	private static void pull(MovieDetailActivity a) {
		PullToRefreshListView ptr = a.findViewById(R.id.listViewKu);
		// Every event uses t as both down time and event time, so no time passes during the
		// gesture.
		long t = SystemClock.uptimeMillis();
		// The pointer goes from y 10 to 1500 before ACTION_UP; the assertion after the loop checks
		// that this was enough to start a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 1500 }, { MotionEvent.ACTION_UP, 1500 } })
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		assertTrue(ptr.isRefreshing());
	}

	/** Waits for the Playing At load to end; gives the cinema names as the rows show them. */
	private static List<String> cinemas(MovieDetailActivity a) throws Exception {
		PullToRefreshListView ptr = a.findViewById(R.id.listViewKu);
		ListView list = list(a);
		// The wait needs the refresh over and at least two children past the headers laid out
		// before the rows are read.
		Backend.waitFor(() -> !ptr.isRefreshing() && list.getChildCount() > list.getHeaderViewsCount() + 1);
		return rows(list);
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// Children without a title view are skipped, so only cinema names are returned.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.title);
			if (title != null)
				names.add(title.getText().toString());
		}
		return names;
	}

	@Test
	public void showsMovieTrailerShareAndPlayingAtOpensTheater() throws Exception {
		MovieDetailActivity a = open(movie("Drama", "Rina Hartono", "http://127.0.0.1/trailer/1.mp4"));
		assertEquals("THE LAST LIGHTHOUSE", text(a, R.id.movieTitle));
		assertEquals("118 Minutes", text(a, R.id.movieDuration));
		assertEquals("Rina Hartono", text(a, R.id.movieDirector));
		assertTrue(shown(a, R.id.btnBuyTicket) && shown(a, R.id.btnPlayingAt));

		a.findViewById(R.id.btnWatchTrailer).performClick();
		Intent trailer = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		assertEquals("http://127.0.0.1/trailer/1.mp4", trailer.getDataString());

		a.findViewById(R.id.btnShare).performClick();
		// Share starts a chooser; the share intent itself is carried in its EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("The Last Lighthouse", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A lighthouse keeper's last winter.", share.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.btnPlayingAt).performClick();
		assertEquals(List.of("Senayan Cinema", "Kemang Cinema"), cinemas(a));
		ListView list = list(a);
		// Headers plus one is the second cinema row, Kemang Cinema, as cinemas returned it.
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(row), row, row);
		Intent theater = shadowOf(a).getNextStartedActivity();
		assertEquals(TheaterDetailActivity.class.getName(), theater.getComponent().getClassName());
		TheaterDetailActivity t = Robolectric.buildActivity(TheaterDetailActivity.class, theater).setup().get();
		assertEquals("KEMANG CINEMA", ((TextView) t.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void laterDetailsClosingLeaveTheEarlierOneItsButtonsAndPlayingAt() throws Exception {
		// The first screen loads Playing At, then is paused and stopped as if a later detail
		// covered it.
		ActivityController<MovieDetailActivity> first = Robolectric.buildActivity(MovieDetailActivity.class,
				MovieDetailActivity.createIntent(Application.getInstance(), "1", movie("Drama", "Rina Hartono", ""), true)).setup();
		MovieDetailActivity a = first.get();
		a.findViewById(R.id.btnPlayingAt).performClick();
		cinemas(a);
		first.pause().stop();
		ActivityController<MovieDetailActivity> later = Robolectric.buildActivity(MovieDetailActivity.class,
				MovieDetailActivity.createIntent(Application.getInstance(), "7", true, movie("Drama", "Rina Hartono", ""))).setup();
		// Pausing the later screen, bringing the first back and then destroying the later one
		// follows the order Android uses when the top activity closes.
		later.pause();
		first.restart().resume();
		later.stop().destroy();
		// The first screen must still show both buttons after the later one is gone.
		assertTrue(shown(a, R.id.btnBuyTicket) && shown(a, R.id.btnPlayingAt));
		first.pause().stop();
		// A second later screen, for movie 3, loads its own cinemas into the shared list.
		later = Robolectric.buildActivity(MovieDetailActivity.class, MovieDetailActivity.createIntent(Application.getInstance(), "3",
				new MovieModel("3", "3", "Harbour Lights", "", "97", "Drama", "", "", "", "", "", "", "", false, ""), true)).setup();
		later.get().findViewById(R.id.btnPlayingAt).performClick();
		cinemas(later.get()); // its own cinemas in the shared list
		later.pause();
		first.restart().resume();
		later.stop().destroy();
		ListView list = list(a);
		int row = list.getHeaderViewsCount() + 1;
		// Once the later screen has closed, the first screen's second row must still give cinema
		// 102 from its own list.
		list.performItemClick(list.getChildAt(row), row, row);
		assertEquals("102", DataManager.getInstance().getCinemaDetail().getCinemaID());
	}

	@Test
	public void openedByIdLoadsTheMovieDetails() throws Exception {
		MovieDetailActivity a = open(null);
		// The by-ID form starts with an empty title and fills it only when the detail load
		// returns.
		Backend.waitFor(() -> text(a, R.id.movieTitle).length() > 0);
		assertEquals("THE LAST LIGHTHOUSE", text(a, R.id.movieTitle));
		assertEquals("118 Minutes", text(a, R.id.movieDuration));
		assertEquals("Teluk Pictures", text(a, R.id.movieProducer));
		a.findViewById(R.id.btnWatchTrailer).performClick();
		// Only the end of the URL is checked, since the trailer URL carries the stub's host.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/trailer/1.mp4"));
	}

	@Test
	public void shortFieldsAreHiddenWithTheirLabelsAndListsMakePluralLabels() {
		// The genre "ab" is short enough to be hidden with its label. A director value with a
		// comma makes the label plural. "none" as the trailer hides the trailer button.
		MovieDetailActivity a = open(movie("ab", "Rina Hartono, Bima Aditya", "none"));
		assertTrue(!shown(a, R.id.movieGenre) && !shown(a, R.id.movieGenreText));
		assertTrue(shown(a, R.id.movieProducer) && shown(a, R.id.movieProducerText));
		assertEquals("DIRECTORS :", text(a, R.id.movieDirectorText));
		assertTrue(!shown(a, R.id.btnWatchTrailer));
	}

	@Test
	public void pullingPlayingAtReloadsIt() throws Exception {
		MovieDetailActivity a = open(movie("Drama", "Rina Hartono", ""));
		a.findViewById(R.id.btnPlayingAt).performClick();
		cinemas(a);
		// Clearing the shared list and notifying the wrapped adapter empties the rows, so rows
		// after the pull can only come from a new load.
		DataManager.getInstance().setListPlayingAt(null);
		((BaseAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), rows(list(a)));
		pull(a);
		assertEquals(List.of("Senayan Cinema", "Kemang Cinema"), cinemas(a));
	}

	@Test
	public void failedLoadsSayWhyAndEndThePull() throws Exception {
		MovieDetailActivity a = open(movie("Drama", "Rina Hartono", ""));
		a.findViewById(R.id.btnPlayingAt).performClick();
		cinemas(a);
		Backend.stop();
		try {
			// Offline, the pull must fail with a toast and end, leaving the earlier rows shown.
			pull(a);
			Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(List.of("Senayan Cinema", "Kemang Cinema"), cinemas(a));
			// Reset so the next wait sees only the by-ID screen's toast.
			ShadowToast.reset();
			MovieDetailActivity byId = open(null);
			Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("NETWORK ERROR", ShadowToast.getTextOfLatestToast());
			// The failed by-ID load leaves the title empty.
			assertEquals("", text(byId, R.id.movieTitle));
		} finally {
			Backend.start();
		}
	}
}
