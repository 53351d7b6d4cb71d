/*
 * Robolectric tests that drive the ticket screens end to end against the backend stub. Each test
 * logs in through MtixManager or Home's form, opens Buy Ticket from a movie detail or a theater
 * show time, fills the pickers through SetListActivity and the seats through SetSeatActivity, and
 * checks the confirmation, receipt, balance and seat plan. The helpers stand in for the system
 * between screens: started takes the next launched intent, returnResult hands a finished screen's
 * result back, and idle and Backend.waitFor advance the main looper until network callbacks land.
 * The singleton managers and the stub's seats and balances are shared by all tests, so each test
 * first sets what it relies on.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.LayoutModel;
import dorvavel.cinema.data.model.MovieModel;

/** Buying a ticket, from a movie detail and from a theater's show time, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

	/**
	 * The result intent of the last screen passed through returnResult, so a test can read the
	 * picked name and value2 afterwards.
	 */
	private static Intent lastPick;

	@BeforeClass
	public static void backend() throws Exception {
		// Once per class; Backend.start returns at once when the stub already runs.
		Backend.start();
	}

	@Before
	public void noBuyTicketOpen() {
		BuyTicketActivity.cinema = null; // as a destroyed Buy Ticket leaves it
	}

	@Test
	public void buyFromMovieDetailAfterLogin() throws Exception {
		// Logged out, so Buy Ticket starts with the login prompt.
		MtixManager.getInstance().doLogout();
		DataManager.getInstance().setListCinema(new ArrayList<CinemaModel>()); // Home's Theater tab not opened
		MovieDetailActivity detail = open(MovieDetailActivity.class, movieDetailIntent("2"));
		detail.findViewById(R.id.btnBuyTicket).performClick();
		// Buy Ticket is built from the intent the detail screen started, as the system would build
		// it.
		ActivityController<BuyTicketActivity> first = Robolectric.buildActivity(BuyTicketActivity.class, started(detail, BuyTicketActivity.class)).setup();
		assertEquals("PLEASE LOGIN FIRST", closeDialog());
		// The prompt's button starts Home. The first Buy Ticket must have finished before close
		// destroys it.
		HomeActivity home = open(HomeActivity.class, started(first.get(), HomeActivity.class));
		close(first);
		assertEquals("M-TIX", text(home, R.id.homeTitle));
		formLogin(home);
		ActivityController<BuyTicketActivity> controller = Robolectric.buildActivity(BuyTicketActivity.class, started(home, BuyTicketActivity.class)).setup();
		// Balance before buying; two tickets at 45 000 must take 90 000 from it.
		int balance = MtixManager.getInstance().getBalanceInt();
		BuyTicketActivity buy = controller.get();
		assertEquals("ROCKET GARDEN", text(buy, R.id.movieTitle));

		pick(buy, R.id.btnCinema, 0, "Senayan Cinema");
		pick(buy, R.id.btnDate, 1, "2025-06-03");
		pick(buy, R.id.btnTime, 0, "11:00");
		pick(buy, R.id.btnTicket, 1, "2");
		buy.findViewById(R.id.btnSeat).performClick();
		Intent seatIntent = shadowOf(buy).getNextStartedActivityForResult().intent;
		// Buy Ticket is paused and stopped, as it would be under the opaque seat screen.
		controller.pause().stop();
		SetSeatActivity seats = open(SetSeatActivity.class, seatIntent);
		// The seat plan comes from the stub, so the test waits until seat C3 is drawn.
		Backend.waitFor(() -> seat(seats, "C3") != null);
		seat(seats, "C3").performClick();
		seat(seats, "C4").performClick();
		seats.findViewById(R.id.btnOk).performClick();
		// Passing the controller restarts Buy Ticket before the result and resumes it after, the
		// order the system uses.
		returnResult(seats, buy, seatIntent, controller);
		Backend.waitFor(() -> buy.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE);
		assertContains(text(buy, R.id.detailDesc), "Seat : C3;C4;", "Cinema : 101", "Studio : 2", "Date : 2025-06-03",
				"Time : 11:00", "Price : Rp. 45.000,00", "Tickets : 2", "Total Price : Rp. 90.000,00");
		String code = buyAndReceipt(buy, "Total Price : Rp. 90.000,00");

		home.findViewById(R.id.btnHistoryBook).performClick();
		open(HistoryTransactionActivity.class, started(home, HistoryTransactionActivity.class));
		Backend.waitFor(() -> MtixManager.getInstance().getListTransaction().size() > 0);
		// Only the part of the code after its first two characters is looked for in the history
		// entry, together with the seats.
		assertContains(MtixManager.getInstance().getListTransaction().get(0).getTextLayout().toString(), code.substring(2), "C3;C4;");
		// Logging in again reads the balance from the stub.
		login("081234567890", "123456");
		assertEquals(balance - 90000, MtixManager.getInstance().getBalanceInt());
		SetSeatActivity after = open(SetSeatActivity.class, seatIntent); // the same show again
		Backend.waitFor(() -> seat(after, "C3") != null);
		// C4, bought above, is now drawn with the red seat image.
		assertEquals(R.drawable.kursi_red, colour(after, "C4"));
	}

	@Test
	public void buyFromTheaterShowTimeWithRecommendedSeats() throws Exception {
		login("081234567890", "123456");
		// The first show time of the first movie row of theater 103, so cinema, date and time are
		// already chosen.
		BuyTicketActivity buy = buyAtTheater("103", 0, 0).get();
		assertEquals("NIGHT MARKET", text(buy, R.id.movieTitle));
		assertEquals(Arrays.asList("Kelapa Gading Cinema", "2025-06-02", "12:00"),
				Arrays.asList(text(buy, R.id.txtCinema), text(buy, R.id.txtDate), text(buy, R.id.txtTime)));
		pick(buy, R.id.btnTicket, 1, "2");
		// Asks the stub for seats for the chosen count (2 here); the confirmation then shows them.
		buy.findViewById(R.id.btnRecomendedSeat).performClick();
		Backend.waitFor(() -> buy.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE);
		String seats = MtixManager.getInstance().getRecomendedSeat();
		// Seat codes each end in ';', so e.g. "D5;D6;" splits into two parts and the trailing
		// empty part is dropped.
		assertEquals(2, seats.split(";").length);
		assertContains(text(buy, R.id.detailDesc), "Seat : " + seats, "Cinema : 103", "Price : Rp. 45.000,00", "Total Price : Rp. 90.000,00");
		buyAndReceipt(buy, "Seat : " + seats);
	}

	@Test
	public void choicesListTheStubsShowsAndAskForWhatTheyNeedFirst() throws Exception {
		login("081234567890", "123456");
		// Opened straight from an intent that carries only the movie, so nothing is picked yet.
		BuyTicketActivity buy = open(BuyTicketActivity.class, BuyTicketActivity.createIntent(detailHost(), movie("3")));
		// The pickers are gated in order: date needs a cinema, time needs a date, and seat needs a
		// time and then a ticket count.
		assertEquals("PLEASE SELECT CINEMA FIRST", tapAndClose(buy, R.id.btnDate));
		assertEquals(Arrays.asList("Senayan Cinema", "Kelapa Gading Cinema"), pick(buy, R.id.btnCinema, 0, "Senayan Cinema"));
		assertEquals("PLEASE SELECT DATE SHOW FIRST", tapAndClose(buy, R.id.btnTime));
		assertEquals(3, pick(buy, R.id.btnDate, 0, "2025-06-02").size());
		assertEquals("PLEASE SELECT TIME SHOW FIRST", tapAndClose(buy, R.id.btnSeat));
		assertEquals(Arrays.asList("14:00", "21:00"), pick(buy, R.id.btnTime, 1, "21:00"));
		// value2 of the 21:00 choice is "4", the studio meant by the note below.
		assertEquals("4", lastPick.getStringExtra("value2"));
		assertEquals("PLEASE SELECT NUMBER OF TICKET FIRST", tapAndClose(buy, R.id.btnSeat));
		// Counts 1 to 6 are offered; row 2 picks "3".
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), pick(buy, R.id.btnTicket, 2, "3"));
		assertEquals("3", text(buy, R.id.txtTicket));
		buy.findViewById(R.id.btnRecomendedSeat).performClick(); // studio 4 has no 3 free seats side by side
		// The progress dialog closes once the stub answers, and the toast then reports that no
		// block of 3 was found.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("NO 3 FREE SEATS SIDE BY SIDE", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPickerRestoredWithoutItsRequestCloses() {
		DataManager.getInstance().setMovieDetail(null); // a new process: no movie, the type back to CINEMA
		Intent intent = SetListActivity.createIntent(Application.getInstance(), SetListActivity.TYPE_SELECT.CINEMA);
		// setup with a saved Bundle acts as a restore after the process was killed; the picker
		// must already be finishing.
		assertTrue(Robolectric.buildActivity(SetListActivity.class, intent).setup(new Bundle()).get().isFinishing());
	}

	@Test
	public void soldOutShowRecommendsNothingOnceAndItsPlanDrawsEveryRow() throws Exception {
		login("081234567890", "123456");
		BuyTicketActivity buy = buyAtTheater("103", 0, 2).get(); // 22:00 in studio 5: sold out, row A one seat short of row B
		pick(buy, R.id.btnTicket, 0, "1");
		// Continue with no seats picked asks the stub for a recommendation, and a sold-out show
		// gets none.
		buy.findViewById(R.id.btnContinue).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Backend.waitFor(() -> !progress.isShowing());
		// The same dialog object afterwards means no second progress dialog was shown, so no
		// second request was made.
		assertEquals(progress, ShadowDialog.getLatestDialog()); // the empty recommendation is not asked for again
		buy.findViewById(R.id.btnSeat).performClick();
		SetSeatActivity seats = open(SetSeatActivity.class, shadowOf(buy).getNextStartedActivityForResult().intent);
		Backend.waitFor(() -> seat(seats, "A1") != null);
		// B4 is found, so row B is drawn in full although row A is one seat shorter.
		assertNotNull(seat(seats, "B4"));
	}

	@Test
	public void seatPlanChoosesDropsAndKeepsItsLimits() throws Exception {
		login("081234567890", "123456");
		// Theater 101, the third movie row's first show time.
		BuyTicketActivity buy = buyAtTheater("101", 2, 0).get();
		pick(buy, R.id.btnTicket, 0, "1");
		buy.findViewById(R.id.btnSeat).performClick();
		Intent seatIntent = shadowOf(buy).getNextStartedActivityForResult().intent;
		SetSeatActivity seats = open(SetSeatActivity.class, seatIntent);
		Backend.waitFor(() -> seat(seats, "B1") != null);
		// A6 has the red image, B1 the green one. A tap turns a seat yellow, and a second tap
		// turns it green again.
		assertEquals(Arrays.asList(R.drawable.kursi_red, R.drawable.kursi_green), Arrays.asList(colour(seats, "A6"), colour(seats, "B1")));
		seat(seats, "B1").performClick();
		assertEquals(R.drawable.kursi_yellow, colour(seats, "B1"));
		seat(seats, "B1").performClick();
		assertEquals(R.drawable.kursi_green, colour(seats, "B1"));
		seat(seats, "B1").performClick();
		seat(seats, "B2").performClick();
		// A second seat with a count of one asks first. Closing with yes adds the seat and raises
		// the count to 2.
		assertEquals("OVER NUMBER OF TICKET LIMIT, ARE YOU SURE TO ADD SEAT?", closeDialog());
		assertEquals("NUMBER OF TICKET : 2", text(seats, R.id.txtNumber));
		// Six more confirmed seats bring the pick to eight.
		for (int n = 1; n <= 6; n++) {
			seat(seats, "C" + n).performClick();
			closeDialog();
		}
		seat(seats, "D1").performClick();
		// A ninth seat is refused and D1 stays green.
		assertEquals("MAX LIMIT BOUGHT SEAT", closeDialog());
		assertEquals(R.drawable.kursi_green, colour(seats, "D1"));
		// Leaving with back still returns the seats picked.
		seats.onBackPressed();
		returnResult(seats, buy, seatIntent, null);
		assertEquals("B1;B2;C1;C2;C3;C4;C5;C6;", text(buy, R.id.txtSeat));
		assertEquals("8", text(buy, R.id.txtTicket));
		// Back on Buy Ticket, the eight seats are checked against the balance and the not-enough
		// dialog appears.
		Backend.waitFor(() -> text(ShadowDialog.getLatestDialog()).startsWith("NOT ENOUGHT")); // 8 x 50000
	}

	@Test
	public void continueChecksTheBalanceAndTheConfirmationTimesOut() throws Exception {
		// A second account whose balance of 60 000 is below two tickets at 45 000.
		login("085711112222", "654321");
		ActivityController<BuyTicketActivity> controller = buyAtTheater("103", 0, 1);
		BuyTicketActivity buy = controller.get();
		pick(buy, R.id.btnTicket, 1, "2");
		buy.findViewById(R.id.btnContinue).performClick();
		Backend.waitFor(() -> text(ShadowDialog.getLatestDialog()).startsWith("NOT ENOUGHT"));
		assertEquals("NOT ENOUGHT BALANCE, YOUR BALANCE IS : " + MtixManager.getInstance().getBalance(), closeDialog());
		assertEquals("Rp. 60.000,00", MtixManager.getInstance().getBalance());
		// One ticket, 45 000, fits the balance, so the confirmation opens.
		pick(buy, R.id.btnTicket, 0, "1");
		buy.findViewById(R.id.btnContinue).performClick();
		Backend.waitFor(() -> buy.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE);
		// Advancing the looper 31 s runs the confirmation countdown out. The seat choice and the
		// title are then reset.
		idle(31000);
		assertEquals("CONFIRMATION TIMEOUT", closeDialog());
		assertEquals("Select Seat", text(buy, R.id.txtSeat));
		assertEquals("BUY TICKET", text(buy, R.id.title));
		buy.findViewById(R.id.btnContinue).performClick(); // again, and the screen goes during the countdown
		Backend.waitFor(() -> buy.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE);
		// The screen is destroyed during the countdown; afterwards no timeout dialog may show.
		controller.pause().stop().destroy();
		idle(31000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void continueChecksTheBalanceTheServerGivesAfterABuy() throws Exception {
		try {
			login("085711112222", "654321"); // Rp. 60.000
			BuyTicketActivity first = buyAtTheater("103", 0, 0).get();
			pick(first, R.id.btnTicket, 0, "1");
			first.findViewById(R.id.btnContinue).performClick();
			Backend.waitFor(() -> first.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE);
			// The buy leaves 60 000 - 45 000 = 15 000 on the stub.
			buyAndReceipt(first, "Total Price : Rp. 45.000,00");
			BuyTicketActivity buy = buyAtTheater("103", 0, 1).get(); // the app still holds the login's balance
			pick(buy, R.id.btnTicket, 0, "1");
			buy.findViewById(R.id.btnContinue).performClick();
			// The not-enough dialog must show 15 000, the balance the stub now gives, not the 60
			// 000 held since login.
			Backend.waitFor(() -> text(ShadowDialog.getLatestDialog()).startsWith("NOT ENOUGHT"));
			assertEquals("NOT ENOUGHT BALANCE, YOUR BALANCE IS : Rp. 15.000,00", closeDialog());
			assertEquals(View.GONE, buy.findViewById(R.id.detailContainer).getVisibility());
		} finally {
			// Inside finally, so the stub is reset even when an assertion fails.
			Backend.stop(); // seats and balances as the other tests expect them
			Backend.start();
		}
	}

	@Test
	public void lostSessionAsksToLogInAgainThenReopensTheShow() throws Exception {
		login("081234567890", "123456");
		ActivityController<BuyTicketActivity> first = buyAtTheater("101", 0, 1);
		// The restarted stub no longer knows the session from the login above.
		Backend.stop();
		Backend.start();
		pick(first.get(), R.id.btnTicket, 0, "1");
		first.get().findViewById(R.id.btnRecomendedSeat).performClick();
		Backend.waitFor(() -> text(ShadowDialog.getLatestDialog()).startsWith("Your login"));
		assertEquals("Your login session is not valid, please login again.", closeDialog());
		// That answer logs the app out.
		assertFalse(MtixManager.getInstance().getISLogin());
		HomeActivity home = open(HomeActivity.class, started(first.get(), HomeActivity.class));
		close(first);
		formLogin(home);
		BuyTicketActivity buy = open(BuyTicketActivity.class, started(home, BuyTicketActivity.class));
		// After the new login, Home reopens Buy Ticket with the earlier cinema and show time
		// already chosen.
		assertEquals(Arrays.asList("Senayan Cinema", "15:10"), Arrays.asList(text(buy, R.id.txtCinema), text(buy, R.id.txtTime)));
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible. idle then lets the posted work
		// run.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return activity;
	}

	private static void idle(long ms) {
		// idleFor advances the paused main looper's clock and runs the tasks that fall due, so
		// delays and countdowns pass at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void close(ActivityController<?> controller) throws Exception {
		// The screen must have called finish before it is destroyed; the looper keeps running
		// while the test waits.
		Backend.waitFor(() -> {
			idle(100);
			return controller.get().isFinishing();
		});
		controller.pause().stop().destroy();
	}

	/** Waits until the latest screen started (by any screen) is a `type`, and gives its intent. */
	private static Intent started(Activity from, Class<?> type) throws Exception {
		Backend.waitFor(() -> {
			// peek leaves the intent queued so the check can repeat; only a match is then taken
			// off with getNextStartedActivity.
			Intent intent = shadowOf(from).peekNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(type.getName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d) {
		// A null dialog or one without a message view gives "". A waitFor that uses startsWith
		// therefore does not throw before the dialog appears.
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts)
			assertTrue(text, text.contains(part));
	}

	/** Closes the latest dialog with its (yes) button and gives its message. */
	private static String closeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = text(dialog);
		dialog.findViewById(R.id.btnYes).performClick();
		idle(100);
		return message;
	}

	private static String tapAndClose(Activity a, int id) {
		a.findViewById(id).performClick();
		return closeDialog();
	}

	/**
	 * done is a one-element array because the anonymous class can only capture effectively final
	 * variables. It is set on success and on failure, so a failed load ends the wait and the later
	 * assertions report it.
	 */
	private static OnAPILoadedListener listener(boolean[] done) {
		return new OnAPILoadedListener() {
			public void onAPIStartLoad() {
			}

			public void onAPISuccesLoad() {
				done[0] = true;
			}

			public void onAPIFailedLoad(String error) {
				done[0] = true;
			}
		};
	}

	private static Activity detailHost() {
		// A bare resumed activity, used only as the context for loads and intents.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void formLogin(HomeActivity home) {
		((EditText) home.findViewById(R.id.editPhone)).setText("081234567890");
		((EditText) home.findViewById(R.id.editPIN)).setText("123456");
		// Fills Home's M-TIX form with the first account and submits it.
		home.findViewById(R.id.btnLogin).performClick();
	}

	/** Logs in through MtixManager as Home's M-TIX form does. */
	private static void login(String phone, String pin) throws Exception {
		boolean[] done = {false};
		// setLogin stores the phone and PIN that login then sends.
		MtixManager.getInstance().setLogin(phone, pin);
		MtixManager.getInstance().login(detailHost(), listener(done));
		Backend.waitFor(() -> done[0]);
		assertTrue(MtixManager.getInstance().getISLogin());
	}

	/** The Now Playing movie as Home's Now Playing tab has it. */
	private static MovieModel movie(String movieID) throws Exception {
		boolean[] done = {false};
		ApiLoad.loadNowPlaying(detailHost(), listener(done));
		Backend.waitFor(() -> done[0]);
		// Searched by movie ID in the list just loaded; no match fails the test.
		for (MovieModel m : DataManager.getInstance().getListNowPLaying())
			if (m.getMovieID().equals(movieID))
				return m;
		throw new AssertionError("no movie " + movieID);
	}

	private static Intent movieDetailIntent(String movieID) throws Exception {
		return MovieDetailActivity.createIntent(detailHost(), movieID, movie(movieID), true);
	}

	/** Buy Ticket as a tap on show time `time` of row `row` of a theater detail (opened from Home's Theater tab) starts it. */
	private static ActivityController<BuyTicketActivity> buyAtTheater(String cinemaID, int row, int time) throws Exception {
		boolean[] done = {false};
		ApiLoad.loadCinema(detailHost(), listener(done));
		Backend.waitFor(() -> done[0]);
		// The matching cinema becomes the one the theater screen shows.
		for (CinemaModel c : DataManager.getInstance().getListCinema())
			if (c.getCinemaID().equals(cinemaID))
				DataManager.getInstance().setCinemaDetail(c);
		TheaterDetailActivity theater = open(TheaterDetailActivity.class, TheaterDetailActivity.createIntent(detailHost()));
		ListView list = theater.findViewById(R.id.listViewKu);
		Backend.waitFor(() -> list.getAdapter().getCount() > row // this theater's schedule, not one loaded before
				&& DataManager.getInstance().getListMoviePlaying().get(row).getCinemaModel().getCinemaID().equals(cinemaID));
		// The row view is built straight from the adapter rather than taken from the laid-out
		// list. Its show times are clickable spans, one per time, and span number time is clicked
		// as a tap would click it.
		TextView times = list.getAdapter().getView(row, null, list).findViewById(R.id.showTime);
		((Spanned) times.getText()).getSpans(0, times.length(), ClickableSpan.class)[time].onClick(times);
		return Robolectric.buildActivity(BuyTicketActivity.class, started(theater, BuyTicketActivity.class)).setup();
	}

	/** Taps a picker button of Buy Ticket, taps a row of the list it opens, hands back the result and gives the list. */
	private static List<String> pick(BuyTicketActivity buy, int button, int row, String expected) throws Exception {
		buy.findViewById(button).performClick();
		Intent intent = shadowOf(buy).getNextStartedActivityForResult().intent;
		ActivityController<SetListActivity> controller = Robolectric.buildActivity(SetListActivity.class, intent).setup();
		// The slide-in animation is set on the container when the picker is created.
		assertNotNull(controller.get().findViewById(R.id.containerView).getAnimation()); // the box slides in
		// The choices load into MtixManager's shared list, so the test waits until that list holds
		// more than row entries.
		Backend.waitFor(() -> MtixManager.getInstance().getListSelect().size() > row);
		ListView view = ((PullToRefreshListView) controller.get().findViewById(R.id.listViewKu)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < MtixManager.getInstance().getListSelect().size(); i++)
			names.add(MtixManager.getInstance().getListSelect().get(i).getName());
		// Position row + 1, because the pull-to-refresh list's position 0 is not a choice.
		view.performItemClick(null, row + 1, 0);
		returnResult(controller.get(), buy, intent, null);
		assertEquals(expected, lastPick.getStringExtra("name"));
		// Each picker is destroyed after giving its result, so the next pick builds a new one.
		controller.pause().stop().destroy();
		return names;
	}

	/** Waits for a closing screen and hands its result to Buy Ticket (stopped under an opaque screen: restarted first). */
	private static void returnResult(Activity from, BuyTicketActivity buy, Intent request, ActivityController<BuyTicketActivity> stopped) throws Exception {
		Backend.waitFor(() -> {
			idle(100);
			return from.isFinishing();
		});
		// Stored before delivery so tests can read name and value2 later.
		lastPick = shadowOf(from).getResultIntent();
		if (stopped != null)
			stopped.start();
		// receiveResult calls Buy Ticket's onActivityResult with the request code of the original
		// intent.
		shadowOf(buy).receiveResult(request, shadowOf(from).getResultCode(), lastPick);
		if (stopped != null)
			stopped.resume();
	}

	/** Waits out the first countdown tick, buys, and gives the booking code of the receipt. */
	private static String buyAndReceipt(BuyTicketActivity buy, String detail) throws Exception {
		idle(1500);
		buy.findViewById(R.id.btnBuy).performClick();
		Backend.waitFor(() -> text(ShadowDialog.getLatestDialog()).startsWith("BOOKING CODE : BK"));
		String receipt = text(ShadowDialog.getLatestDialog());
		assertContains(receipt, detail);
		// The code runs from after the prefix to the first line break, e.g. "BOOKING CODE :
		// BK123\n..." gives "BK123".
		return receipt.substring("BOOKING CODE : ".length(), receipt.indexOf('\n'));
	}

	/** The seat cell of the seat plan that shows this seat code, or null (seat rows are LinearLayouts, the screen after them is not). */
	private static View seat(SetSeatActivity seats, String code) {
		ViewGroup grid = seats.findViewById(R.id.seatContainer);
		for (int r = 0; r < grid.getChildCount(); r++) {
			View row = grid.getChildAt(r);
			// Grid children that aren't LinearLayouts are skipped. A cell with fewer than two
			// children has no seat label; child 1 holds the code.
			for (int c = 0; row instanceof LinearLayout && c < ((ViewGroup) row).getChildCount(); c++) {
				ViewGroup cell = (ViewGroup) ((ViewGroup) row).getChildAt(c);
				if (cell.getChildCount() > 1 && ((TextView) cell.getChildAt(1)).getText().toString().equals(code))
					return cell;
			}
		}
		return null;
	}

	private static int colour(SetSeatActivity seats, String code) {
		// The colour is identified by the drawable resource the seat's image was created from:
		// kursi_green, kursi_yellow or kursi_red.
		return shadowOf(((ImageView) ((ViewGroup) seat(seats, code)).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The seat plan's rows take one grid line each whatever stairs they have: one with its stair
	 * at its second entry, one with two, and one without (its stair strings empty); "_" is a stair.
	 */
	@Test
	public void seatGridLinesUpRowsWithAnyStairs() {
		String row = "{'seat_row':'%s','seat_num':[1,2,3,4],'status':[1,1,1,5],'arr_stairs_type':'%s','arr_stairs':'%s'}";
		// Single quotes are turned into double quotes afterwards, which keeps the JSON readable
		// inside a Java string.
		LayoutModel layout = new LayoutModel(("[" + String.format(row, "A", "0;1;", "1;3;")
				+ "," + String.format(row, "B", "1;1;", "2;4;") + "," + String.format(row, "C", "", "") + "]").replace('\'', '"'));
		List<String> cells = new ArrayList<>();
		for (LayoutModel.SeatModel seat : layout.getListSeat())
			cells.add(seat.getIsStair() ? "_" : seat.getSeatBuy());
		assertTrue(layout.isValid());
		// One grid line is 6 cells wide: 4 seats plus 2 stair cells. Row C, with no stairs, is
		// padded with two stair cells at its end, so three rows give 18 cells.
		assertEquals(6, layout.getNumberOFgrid());
		assertEquals("A1 A2 _ A3 A4 _ B1 _ B2 B3 _ B4 C1 C2 C3 C4 _ _", String.join(" ", cells));
	}
}
