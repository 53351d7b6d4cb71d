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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.TransactionModel;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@Test
	public void buyFromMovieDetailAfterLogin() throws Exception {
		MtixManager.getInstance().doLogout();
		MovieDetailActivity detail = open(MovieDetailActivity.class, movieDetailIntent("1"));
		detail.findViewById(R.id.btnBuyTicket).performClick();
		BuyTicketActivity buy = open(BuyTicketActivity.class, started(detail));
		assertEquals("PLEASE LOGIN FIRST", closeDialog());
		Intent relogin = started(buy);
		HomeActivity home = open(HomeActivity.class, relogin);
		assertEquals("M-TIX", ((TextView) home.findViewById(R.id.homeTitle)).getText().toString());
		((EditText) home.findViewById(R.id.editPhone)).setText("081234567890");
		((EditText) home.findViewById(R.id.editPIN)).setText("123456");
		home.findViewById(R.id.btnLogin).performClick();
		Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		int balance = MtixManager.getInstance().getBalanceInt();
		ActivityController<BuyTicketActivity> controller = Robolectric.buildActivity(BuyTicketActivity.class, started(home)).setup();
		BuyTicketActivity again = controller.get();
		assertEquals("THE LAST LIGHTHOUSE", text(again, R.id.movieTitle));

		pick(again, R.id.btnCinema, 0, "Senayan Cinema");
		pick(again, R.id.btnDate, 1, "2025-06-03");
		pick(again, R.id.btnTime, 0, "12:30");
		pick(again, R.id.btnTicket, 1, "2");
		again.findViewById(R.id.btnSeat).performClick();
		Intent seatIntent = shadowOf(again).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		SetSeatActivity seats = open(SetSeatActivity.class, seatIntent);
		Backend.waitFor(() -> seat(seats, "B5") != null);
		seat(seats, "B5").performClick();
		seat(seats, "B6").performClick();
		seats.findViewById(R.id.btnOk).performClick();
		Backend.waitFor(() -> {
			idle(100);
			return seats.isFinishing();
		});
		controller.start();
		shadowOf(again).receiveResult(seatIntent, shadowOf(seats).getResultCode(), shadowOf(seats).getResultIntent());
		controller.resume();
		Backend.waitFor(() -> again.findViewById(R.id.detailContainer).getVisibility() == View.VISIBLE);
		String confirmation = text(again, R.id.detailDesc);
		for (String s : new String[] {"Seat : B5;B6;", "Cinema : 101", "Studio : 1", "Date : 2025-06-03", "Time : 12:30",
				"Price : Rp. 50", "Tickets : 2", "Total Price : Rp. 100"})
			assertTrue(confirmation, confirmation.contains(s));
		idle(1500);
		again.findViewById(R.id.btnBuy).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
				&& text(ShadowDialog.getLatestDialog()).startsWith("BOOKING CODE : BK"));
		String receipt = text(ShadowDialog.getLatestDialog());
		assertTrue(receipt, receipt.contains("Total Price : Rp. 100"));
		String code = receipt.substring("BOOKING CODE : ".length(), receipt.indexOf('\n'));

		home.findViewById(R.id.btnHistoryBook).performClick();
		open(HistoryTransactionActivity.class, started(home));
		Backend.waitFor(() -> MtixManager.getInstance().getListTransaction().size() > 0);
		String history = MtixManager.getInstance().getListTransaction().get(0).getTextLayout().toString();
		assertTrue(history, history.contains(code.substring(2)) && history.contains("B5;B6;"));
		login("081234567890", "123456");
		assertEquals(balance - 100000, MtixManager.getInstance().getBalanceInt());
		// the seats are sold now
		SetSeatActivity after = open(SetSeatActivity.class, seatIntent);
		Backend.waitFor(() -> seat(after, "B5") != null);
		assertEquals(R.drawable.kursi_red, colour(after, "B6"));
	}

	/** The seat cell of SetSeatActivity that shows this seat code, or null. */
	private static View seat(SetSeatActivity seats, String code) {
		ViewGroup grid = seats.findViewById(R.id.seatContainer);
		for (int r = 0; r < grid.getChildCount(); r++) {
			View row = grid.getChildAt(r);
			for (int c = 0; row instanceof ViewGroup && c < ((ViewGroup) row).getChildCount(); c++) {
				ViewGroup cell = (ViewGroup) ((ViewGroup) row).getChildAt(c);
				if (cell.getChildCount() > 1 && ((TextView) cell.getChildAt(1)).getText().toString().equals(code))
					return cell;
			}
		}
		return null;
	}

	private static int colour(SetSeatActivity seats, String code) {
		return shadowOf(((ImageView) ((ViewGroup) seat(seats, code)).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	// ---- helpers ----

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return activity;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** Logs in through MtixManager as Home's M-TIX form does. */
	private static void login(String phone, String pin) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] done = {false};
		MtixManager.getInstance().setLogin(phone, pin);
		MtixManager.getInstance().login(host, listener(done));
		Backend.waitFor(() -> done[0]);
	}

	/** Closes the latest dialog with its button and gives its message. */
	private static String closeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		dialog.findViewById(R.id.btnYes).performClick();
		idle(100);
		return message;
	}

	/** Now Playing's movie, opened as Home's Now Playing tab opens it. */
	private static Intent movieDetailIntent(String movieID) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] done = {false};
		ApiLoad.loadNowPlaying(host, listener(done));
		Backend.waitFor(() -> done[0]);
		for (MovieModel m : DataManager.getInstance().getListNowPLaying())
			if (m.getMovieID().equals(movieID))
				return MovieDetailActivity.createIntent(host, movieID, m, true);
		throw new AssertionError("no movie " + movieID);
	}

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

	/** Taps a picker button of Buy Ticket, taps the row of the list it opens and hands back the result. */
	private static String pick(BuyTicketActivity buy, int button, int row, String expected) throws Exception {
		buy.findViewById(button).performClick();
		Intent intent = shadowOf(buy).getNextStartedActivityForResult().intent;
		SetListActivity list = open(SetListActivity.class, intent);
		Backend.waitFor(() -> MtixManager.getInstance().getListSelect().size() > row);
		ListView view = ((PullToRefreshListView) list.findViewById(R.id.listViewKu)).getRefreshableView();
		view.performItemClick(null, row + 1, 0);
		Backend.waitFor(() -> {
			idle(100);
			return list.isFinishing();
		});
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(expected, result.getStringExtra("name"));
		shadowOf(buy).receiveResult(intent, shadowOf(list).getResultCode(), result);
		return result.getStringExtra("name");
	}
}
