/*
 * Exercises TheaterDetailActivity against the local backend. A CinemaModel placed in DataManager
 * picks the cinema, and the activity loads that cinema's schedule into listViewKu. The tests then
 * read rows, tap showtime links and drive the menu's map, favourite and share entries. Favourites
 * live in CinemaFavManager and outlast a single test, so tests that check them clear the store
 * first. The schedules the tests expect for cinemas 101 and 102 (movies, times, prices) are fixed
 * values the backend must serve.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dorvavel.cinema.data.CinemaFavManager;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.widget.ClickableString;

@RunWith(RobolectricTestRunner.class)
public class TheaterDetailTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Senayan's third argument is "2" and Kemang's is "0"; the tests expect Senayan's times as
	 * tappable links and Kemang's as plain text. The fourth and fifth arguments give the address,
	 * shown upper-cased, and the lat,long used in the geo: intent.
	 */
	private static final CinemaModel SENAYAN = new CinemaModel("101", "Senayan Cinema", "2", "Jl. Asia Afrika No. 8, Senayan", "-6.2253,106.7994", "");
	private static final CinemaModel KEMANG = new CinemaModel("102", "Kemang Cinema", "0", "Jl. Kemang Raya No. 12", "-6.2607,106.8133", "");

	/** Opens the theater detail as Home's Theater tab does, and waits for its movies. */
	private static TheaterDetailActivity open(CinemaModel cinema, boolean loads) throws Exception {
		// The cinema reaches the activity through DataManager, since createIntent takes only a
		// context, so this has to come before the build.
		DataManager.getInstance().setCinemaDetail(cinema);
		TheaterDetailActivity a = Robolectric.buildActivity(TheaterDetailActivity.class,
				TheaterDetailActivity.createIntent(Application.getInstance())).setup().get();
		ListView list = a.findViewById(R.id.listViewKu);
		// Waiting for a first child means rows are laid out, not just that the adapter is set.
		// With loads false, as when the backend is stopped, no row would ever come, so the wait is
		// skipped.
		if (loads)
			Backend.waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(TheaterDetailActivity a, int i) {
		return ((ListView) a.findViewById(R.id.listViewKu)).getChildAt(i);
	}

	/** Taps the menu entry, and answers the dialog it asks with yes or no. */
	private static void menu(TheaterDetailActivity a, int entry, int answer) {
		// Opens the menu first so its entries can be reached. An answer of 0 means the entry asks
		// nothing, as with the map and share entries.
		a.findViewById(R.id.btnMenu).performClick();
		a.findViewById(entry).performClick();
		// The latest dialog is the one the entry just showed; answer is a button id inside it,
		// such as R.id.btnYes or R.id.btnNo.
		if (answer != 0)
			ShadowDialog.getLatestDialog().findViewById(answer).performClick();
	}

	private static ClickableString[] links(TextView times) {
		// Collects the ClickableString spans over the whole text; times shown as plain text give
		// an empty array.
		return ((Spanned) times.getText()).getSpans(0, times.length(), ClickableString.class);
	}

	private static List<String> favourites() {
		List<String> ids = new ArrayList<>();
		for (CinemaModel c : CinemaFavManager.getInstance().getAllCinemaFav())
			ids.add(c.getCinemaID());
		return ids;
	}

	@Test
	public void showsScheduleWhoseMtixTimesOpenBuyTicket() throws Exception {
		TheaterDetailActivity a = open(SENAYAN, true);
		assertEquals("Senayan Cinema", text(a.getWindow().getDecorView(), R.id.txtTheaterName));
		assertEquals("JL. ASIA AFRIKA NO. 8, SENAYAN", text(a.getWindow().getDecorView(), R.id.txtTheaterAddress));
		assertEquals(3, ((ListView) a.findViewById(R.id.listViewKu)).getChildCount());
		View first = row(a, 0);
		assertEquals("The Last Lighthouse", text(first, R.id.title));
		assertEquals("2025-06-02", text(first, R.id.time));
		assertTrue(text(first, R.id.htm), text(first, R.id.htm).startsWith("HTM : Rp. 50.000"));
		TextView times = first.findViewById(R.id.showTime);
		// Each time is shown in brackets followed by a space, so three times give "[12:30] [15:10]
		// [19:00] " with a trailing space.
		assertEquals("[12:30] [15:10] [19:00] ", times.getText().toString());

		// taps reach the links through LinkMovementMethod
		assertTrue(times.getMovementMethod() instanceof LinkMovementMethod);
		// Span 1 is the second time, 15:10. Its click should leave the movie in DataManager, the
		// cinema and movie id in BuyTicketActivity.cinema, and the time in the private static
		// paramTimeShow, which is read by reflection.
		links(times)[1].onClick(times);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(BuyTicketActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("The Last Lighthouse", DataManager.getInstance().getMovieDetail().getTitle());
		assertEquals("101", BuyTicketActivity.cinema.getCinemaModel().getCinemaID());
		assertEquals("1", BuyTicketActivity.cinema.getMovieID());
		assertEquals("15:10", ReflectionHelpers.getStaticField(BuyTicketActivity.class, "paramTimeShow"));
	}

	@Test
	public void menuShowsMapTogglesFavouriteAndSharesSchedule() throws Exception {
		CinemaFavManager.getInstance().deleteAllFavorite();
		TheaterDetailActivity a = open(SENAYAN, true);
		menu(a, R.id.btnViewMap, 0);
		// The geo: URI repeats the cinema's lat,long string as both the centre and the q query, at
		// zoom 19.
		assertEquals("geo:-6.2253,106.7994?z=19&vpsrc=1&t=m&ie=UTF8&msa=0&q=-6.2253,106.7994",
				shadowOf(a).getNextStartedActivity().getDataString());

		// The first Yes adds Senayan and flips the label; a second Yes on the same entry removes
		// it, so the one button toggles.
		menu(a, R.id.btnFavorite, R.id.btnYes);
		assertEquals("REMOVE FROM FAVORITE", text(a.getWindow().getDecorView(), R.id.txtFavorite));
		assertEquals(List.of("101"), favourites());
		menu(a, R.id.btnFavorite, R.id.btnYes);
		assertEquals("ADD TO FAVORITE", text(a.getWindow().getDecorView(), R.id.txtFavorite));
		assertEquals(List.of(), favourites());

		menu(a, R.id.btnFacebook, 0);
		// The share entry starts a chooser, and the chooser's wrapped intent in EXTRA_INTENT
		// carries the schedule text.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String schedule = share.getStringExtra(Intent.EXTRA_TEXT);
		// The text begins with the upper-cased name, a newline, a space and the upper-cased
		// address. Each movie then follows as its title, " : ", and one " - time" line per show.
		assertTrue(schedule, schedule.startsWith("SENAYAN CINEMA\n JL. ASIA AFRIKA NO. 8, SENAYAN\n"));
		assertTrue(schedule, schedule.contains("\nThe Last Lighthouse : \n - 12:30\n - 15:10\n - 19:00\n"));
	}

	@Test
	public void plainCinemaTimesAreTextAndFavouriteLabelFollowsTheStore() throws Exception {
		CinemaFavManager.getInstance().deleteAllFavorite();
		// Kemang is stored before the activity opens, so the label must come from reading the
		// store at start.
		CinemaFavManager.getInstance().addFavorite(KEMANG);
		TheaterDetailActivity a = open(KEMANG, true);
		TextView times = row(a, 0).findViewById(R.id.showTime);
		assertEquals("[13:00] [18:30] ", times.getText().toString());
		assertEquals(0, links(times).length);
		assertEquals("REMOVE FROM FAVORITE", text(a.getWindow().getDecorView(), R.id.txtFavorite));
		// Answering No leaves both the label and the store unchanged.
		menu(a, R.id.btnFavorite, R.id.btnNo);
		assertEquals("REMOVE FROM FAVORITE", text(a.getWindow().getDecorView(), R.id.txtFavorite));
		assertEquals(List.of("102"), favourites());
	}

	@Test
	public void favouriteKeepsTheCinemaImage() throws Exception {
		CinemaFavManager.getInstance().deleteAllFavorite();
		// A non-empty image URL, unlike KEMANG's empty one, shows that the favourite keeps the
		// cinema's image field.
		CinemaModel kemang = new CinemaModel("102", "Kemang Cinema", "0", "Jl. Kemang Raya No. 12", "-6.2607,106.8133", "http://127.0.0.1/img/cinema/102.png");
		menu(open(kemang, true), R.id.btnFavorite, R.id.btnYes);
		assertEquals("http://127.0.0.1/img/cinema/102.png", CinemaFavManager.getInstance().getAllCinemaFav().get(0).getCinemaImage());
	}

	/** Rows without trailer, site and the like keep their other fields; an empty schedule lists no times. */
	@Test
	public void scheduleRowsWithMissingKeysKeepTheOthers() throws Exception {
		// org.json accepts single-quoted strings. The row has no trailer and similar keys, and
		// time_show and studio_id hold inner lists; with one date, the model's times are the first
		// inner list.
		JSONObject row = new JSONObject("{'movie_id':'1','title':'The Last Lighthouse','is_mtix':'2','cinema_address':'Jl. Asia Afrika',"
				+ "'date_show':['2025-06-02'],'cinema_price':['50000'],'time_show':[['12:30','15:10']],'studio_id':[['1','2']]}");
		MoviePlayingModel movie = new MoviePlayingModel(SENAYAN, row);
		assertEquals("Jl. Asia Afrika", movie.getCinemaAddress());
		assertEquals("2025-06-02", movie.getDateShow());
		// The price 50000 is shown as Rp. 50.000, with a dot as the thousands separator; only this
		// prefix is checked.
		assertTrue(movie.getCinemaPrice(), movie.getCinemaPrice().startsWith("Rp. 50.000"));
		assertEquals(List.of("12:30", "15:10"), movie.getListTime());
		assertEquals(List.of("1", "2"), movie.getListStudio());
		// A missing trailer reads as an empty string.
		assertEquals("", new MovieModel(row, false).getTrailer());
		assertEquals("JL. ASIA AFRIKA", new CinemaModel(new JSONObject("{'cinema_id':'101','cinema_address':'Jl. Asia Afrika'}")).getAddress());

		// Empty arrays give an empty date and no times, not an index error.
		MoviePlayingModel none = new MoviePlayingModel(SENAYAN, new JSONObject("{'movie_id':'1','date_show':[],'cinema_price':[],'time_show':[],'studio_id':[]}"));
		assertEquals("", none.getDateShow());
		assertEquals(List.of(), none.getListTime());
	}

	@Test
	public void aPlainRowRecycledForMtixTimesTakesTaps() throws Exception {
		// A Kemang row is plain, so its showTime view is disabled. Passing that view to Senayan's
		// adapter as convertView checks that reuse re-enables the view and rebuilds the three
		// links.
		View plain = row(open(KEMANG, true), 0);
		assertFalse(plain.findViewById(R.id.showTime).isEnabled());
		ListView list = open(SENAYAN, true).findViewById(R.id.listViewKu);
		TextView times = list.getAdapter().getView(0, plain, list).findViewById(R.id.showTime);
		assertEquals(3, links(times).length);
		assertTrue(times.isEnabled());
	}

	@Test
	public void failedLoadSaysNetworkError() throws Exception {
		// With the backend down the schedule request fails. The finally restarts the backend so
		// later tests still have it, even when an assertion here fails.
		Backend.stop();
		try {
			TheaterDetailActivity a = open(SENAYAN, false);
			Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("NETWORK ERROR", ShadowToast.getTextOfLatestToast());
			// The header comes from the CinemaModel in DataManager, so it is shown even though the
			// schedule never loads.
			assertEquals("Senayan Cinema", text(a.getWindow().getDecorView(), R.id.txtTheaterName));
		} finally {
			Backend.start();
		}
	}
}
