/*
 * Drives the M-TIX tab of Home under Robolectric against Backend: login checks, the member page,
 * the two transaction histories and logout. It also covers the back key on Home. mtixTab logs out
 * through MtixManager and opens a fresh Home on the tab, so every test starts logged out. login
 * then fills the form and waits for the member page. history builds the history screen from the
 * intent the member page starts, reads its rows from the wrapped adapter and destroys the screen
 * again.
 */
package dorvavel.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.dialog.ExitDialog;

/** M-TIX tab of Home: login, member page, histories, logout; and leaving the app from Home. */
@RunWith(RobolectricTestRunner.class)
public class MtixTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void memberLogsInSeesMemberPageAndLogsOutAfterConfirm() throws Exception {
		// A phone and PIN pair the stub accepts.
		HomeActivity home = login("081234567890", "123456");
		assertEquals("Budi Santoso", text(home, R.id.txtName));
		assertEquals("081234567890", text(home, R.id.txtPhone));
		assertEquals("budi.santoso@example.com", text(home, R.id.txtMail));
		// the JDK groups a currency with its own monetary separator, Android with the one set
		assertEquals("Rp. 250.000,00", text(home, R.id.txtBalance));
		// the stub's avatar is 16 px wide, the bundled default 32
		ImageView avatar = home.findViewById(R.id.avatar);
		// The wait ends only once the stub's image has replaced the default, told apart by width.
		Backend.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 16);
		// the member page's entry to the favourite cinemas
		home.findViewById(R.id.btnTheaterFav).performClick();
		assertEquals(CinemaFavActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.btnLogout).performClick();
		// The latest dialog is the confirmation the logout button opened.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("ARE YOU SURE TO LOG OUT ?\nBUDI SANTOSO", text(confirm.findViewById(R.id.message)));
		// Only Yes logs out; the login form must come back and the member form hide.
		confirm.findViewById(R.id.btnYes).performClick();
		assertTrue(shown(home, R.id.mtixLoginForm));
		assertFalse(shown(home, R.id.mtixMemberForm));
		assertFalse(MtixManager.getInstance().getISLogin());
	}

	@Test
	public void loginFormChecksPhoneAndPinBeforeSendingAndShowsTheServersMessage() throws Exception {
		HomeActivity home = mtixTab();
		// A 6-digit phone is rejected. A 7-digit phone passes, so the second try fails on its
		// 4-digit PIN instead.
		enter(home, "081234", "123456");
		assertEquals("INVALID PHONE NUMBER", text(home, R.id.txtError));
		enter(home, "0812345", "1234");
		assertEquals("INVALID PIN CODE", text(home, R.id.txtError));
		// nothing was stored nor sent
		assertEquals("", MtixManager.getInstance().getMSISDN());

		// This phone and PIN pass the form's checks and are sent; the server's message appears in
		// txtError and the network error view is shown.
		enter(home, "081234567890", "999999");
		Backend.waitFor(() -> text(home, R.id.txtError).equals("WRONG PIN, PLEASE TRY AGAIN"));
		assertTrue(shown(home, R.id.networkError));
		assertTrue(shown(home, R.id.mtixLoginForm));
		assertFalse(MtixManager.getInstance().getISLogin());
	}

	@Test
	public void historiesListTheMembersTransactionsOrSayNoHistory() throws Exception {
		HomeActivity home = login("081234567890", "123456");
		// Each row is a single text of label and value lines; purchase rows carry movie, cinema,
		// studio, show date, seat and ticket fields.
		assertEquals(Arrays.asList(
				"Date : \n2025-05-24 18:42:10\nTransaction Number : \n1021\nTransaction Code : \nTRX0001021\nMovie : \n1\nCinema : \n101\n"
						+ "Studio : \n1\nDateshow : \n2025-05-24\nSeat : \nB5;B6;\nTickets : \n2\nAmmount : \nRp. 100000",
				"Date : \n2025-05-17 12:05:33\nTransaction Number : \n1017\nTransaction Code : \nTRX0001017\nMovie : \n3\nCinema : \n103\n"
						+ "Studio : \n3\nDateshow : \n2025-05-17\nSeat : \nC8;\nTickets : \n1\nAmmount : \nRp. 45000"),
				history(home, R.id.btnHistoryBook, "HISTORY PURCHASED"));
		// Reload rows carry a type in place of the purchase fields.
		assertEquals(Arrays.asList(
				"Date : \n2025-05-20 09:15:00\nTransaction Number : \n1019\nTransaction Code : \nTRX0001019\nType : \nVOUCHER\nAmmount : \nRp. 200000",
				"Date : \n2025-05-10 20:30:47\nTransaction Number : \n1012\nTransaction Code : \nTRX0001012\nType : \nBANK TRANSFER\nAmmount : \nRp. 100000"),
				history(home, R.id.btnHistoryReload, "HISTORY RELOAD"));

		// A second member with no transactions must get a single NO HISTORY row in each history.
		HomeActivity sari = login("085711112222", "654321");
		assertEquals(Arrays.asList("NO HISTORY"), history(sari, R.id.btnHistoryBook, "HISTORY PURCHASED"));
		assertEquals(Arrays.asList("NO HISTORY"), history(sari, R.id.btnHistoryReload, "HISTORY RELOAD"));
	}

	@Test
	public void backOnHomeClosesTheMenuThenAsksAndYesLogsOutAndCloses() throws Exception {
		HomeActivity home = login("081234567890", "123456");
		// The menu is found by walking up the parents of one of its entry buttons until a
		// SlidingMenu appears.
		View v = home.findViewById(R.id.SlidingBtn0);
		while (!(v instanceof SlidingMenu))
			v = (View) v.getParent();
		SlidingMenu menu = (SlidingMenu) v;
		home.findViewById(R.id.homeBtnMenu).performClick();
		assertTrue(menu.isMenuShowing());
		// With the menu open, back only closes it and shows no exit dialog.
		back(home);
		assertFalse(menu.isMenuShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);

		back(home);
		// Back with the menu closed opens the exit dialog; No must keep Home open and the member
		// logged in.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
		assertFalse(home.isFinishing());
		assertTrue(MtixManager.getInstance().getISLogin());
		back(home);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog && exit.isShowing());
		// Yes must both finish Home and log the member out.
		exit.findViewById(R.id.btnYes).performClick();
		assertTrue(home.isFinishing());
		assertFalse(MtixManager.getInstance().getISLogin());
	}

	/** Home as the launcher opens it (its splash left aside), on the M-TIX tab, logged out. */
	private static HomeActivity mtixTab() {
		MtixManager.getInstance().doLogout();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(Application.getInstance())).setup().get();
		// The splash intent Home starts is popped and the splash left unbuilt.
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.homeBtnBottom3).performClick();
		assertTrue(shown(home, R.id.mtixLoginForm));
		return home;
	}

	private static HomeActivity login(String phone, String pin) throws Exception {
		HomeActivity home = mtixTab();
		enter(home, phone, pin);
		Backend.waitFor(() -> shown(home, R.id.mtixMemberForm));
		return home;
	}

	private static void enter(HomeActivity home, String phone, String pin) {
		((EditText) home.findViewById(R.id.editPhone)).setText(phone);
		((EditText) home.findViewById(R.id.editPIN)).setText(pin);
		home.findViewById(R.id.btnLogin).performClick();
	}

	/** Opens a history from the member page, returns its rows' texts and closes it again. */
	private static List<String> history(HomeActivity home, int button, String title) throws Exception {
		home.findViewById(button).performClick();
		// The member page starts the history screen without a result; its intent is popped to
		// build it here.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<HistoryTransactionActivity> screen = Robolectric.buildActivity(HistoryTransactionActivity.class, intent).setup();
		// The dialog shown right after setup is the loading one, and its closing marks the end of
		// the load.
		Dialog loading = ShadowDialog.getLatestDialog();
		Backend.waitFor(() -> !loading.isShowing());
		assertEquals(title, text(screen.get(), R.id.title));
		ListView list = ((PullToRefreshListView) screen.get().findViewById(R.id.listViewKu)).getRefreshableView();
		// Rows are built with getView(i, null, list), so rows off screen are read too.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(adapter.getView(i, null, list).findViewById(R.id.title)));
		// The screen is destroyed so its dialogs and state do not carry into the next history.
		screen.pause().stop().destroy();
		return rows;
	}

	private static void back(Activity a) {
		// Both key down and key up are sent, since an Activity handles back when the key comes up
		// after a tracked down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
