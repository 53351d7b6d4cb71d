/*
 * A picker activity that lists cinemas, show dates, showtimes or ticket counts for the current
 * movie and returns the chosen entry to its caller. Callers get an Intent from createIntent, which
 * stores the mode and query in static fields; onStart reads them to request the matching list from
 * MtixManager, or builds the ticket counts itself. Load callbacks refresh the adapter and stop the
 * pull-to-refresh spinner, and a tapped row is read back from MtixManager's shared selection list.
 * Every close path runs an exit animation and only finishes when it ends, setting name, value1 and
 * value2 as the result when a row was picked.
 */
package dorvavel.cinema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import dorvavel.cinema.adapter.ListSelectAdapter;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.SelectModel;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.RecentUtils;
import dorvavel.cinema.utils.ViewUtilities;

public class SetListActivity extends BaseUIActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnAPILoadedListener {
	/**
	 * Selects which list onStart loads and which title it shows.
	 */
	public static enum TYPE_SELECT {
		CINEMA, DATE, TIME, NUMBER_TICKET
	}

	/**
	 * These static fields carry the request from createIntent to onStart. The last createIntent
	 * call decides what the next instance loads, and CINEMA is the default. They are lost when the
	 * process is restarted, and a picker that needs the movie then closes.
	 */
	private static TYPE_SELECT typeSelect = TYPE_SELECT.CINEMA;
	private static String cinemaID;
	private static String dateShow;
	private static MovieModel movie;

	private PullToRefreshListView listView;
	private FrameLayout blackView;
	private FrameLayout btnClose;
	private TextView title;
	private ListSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setlist);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);
		listView = (PullToRefreshListView) findViewById(R.id.listViewKu);
		title = (TextView) findViewById(R.id.title);
		btnClose = (FrameLayout) findViewById(R.id.btnClose);
		blackView = (FrameLayout) findViewById(R.id.blackView);
		containerView = (FrameLayout) findViewById(R.id.containerView);
		adapter = new ListSelectAdapter();
		listView.setAdapter(adapter);
		rootView.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		startFadeAnim();
		// Sizes the dialog box to 95% of the view width and 80% of its height, each capped at
		// 500dp; for example, a 1080 px wide view gives 1026 px, kept unless 500dp converts to
		// fewer pixels.
		int tempWidth = viewWidth * 95 / 100;
		int tempHeight = viewHeight * 80 / 100;
		if (tempWidth >= ViewUtilities.GetInstance().convertDPtoPX(500)) {
			tempWidth = ViewUtilities.GetInstance().convertDPtoPX(500);
		}
		if (tempHeight >= ViewUtilities.GetInstance().convertDPtoPX(500)) {
			tempHeight = ViewUtilities.GetInstance().convertDPtoPX(500);
		}
		containerView.getLayoutParams().width = tempWidth;
		containerView.getLayoutParams().height = tempHeight;

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without the movie there is nothing to list, so the picker closes.
		if (movie == null && typeSelect != TYPE_SELECT.NUMBER_TICKET)
			finish();
		else if (typeSelect == TYPE_SELECT.CINEMA) {
			title.setText("SELECT CINEMA");
			MtixManager.getInstance().loadCinema(this, this,
					movie.getMovieID());
			// Pulling down repeats the same query with the static values as they are at refresh
			// time.
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					MtixManager.getInstance().loadCinema(SetListActivity.this, SetListActivity.this,
							movie.getMovieID());
				}
			});
		} else if (typeSelect == TYPE_SELECT.DATE) {
			title.setText("SELECT DATE");
			MtixManager.getInstance().loadDate(this, this, cinemaID,
					movie.getMovieID());
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					MtixManager.getInstance().loadDate(SetListActivity.this, SetListActivity.this,
							cinemaID, movie.getMovieID());
				}
			});
		} else if (typeSelect == TYPE_SELECT.TIME) {
			title.setText("SELECT TIME");
			MtixManager.getInstance().loadTime(this, this, cinemaID,
					movie.getMovieID(), dateShow);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					MtixManager.getInstance().loadTime(SetListActivity.this, SetListActivity.this,
							cinemaID, movie.getMovieID(), dateShow);
				}
			});
		} else if (typeSelect == TYPE_SELECT.NUMBER_TICKET) {
			// Ticket counts are built locally with no API call, so this mode sets no refresh
			// listener; a maximum of 3 gives rows named and valued "1", "2" and "3".
			title.setText("NUMBER OF TICKET ( MAX : "
					+ MtixManager.getInstance().getMaxTicket() + " )");
			ArrayList<SelectModel> list = new ArrayList<>();
			for (int i = 0; i < MtixManager.getInstance().getMaxTicket(); i++) {
				SelectModel model = new SelectModel("" + (i + 1), "" + (i + 1));
				list.add(model);
			}
			MtixManager.getInstance().setListSelect(list);
			adapter.notifyDataSetChanged();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared selection list so entries from this picker do not stay there after it
		// closes.
		MtixManager.getInstance().setListSelect(null);
	}

	@Override
	public void onClick(View v) {
		// Taps on the root view and on the close button both close without a result.
		if (v == rootView || v == btnClose) {
			doFinishAnimRoot(false, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int pos, long paramLong) {
		// Taps are ignored while the shared list is empty; with entries, tapping the first row
		// arrives as position 1 and selects index 0.
		if (MtixManager.getInstance().getListSelect().size() >= 1) {
			// the pull-to-refresh header takes list position 0
			doFinishAnimRoot(true, pos - 1);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on press so that its release alone triggers onBackPressed and
		// the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default immediate finish with the animated close, which sets no result, so
		// the caller gets the standard cancelled result.
		doFinishAnimRoot(false, 0);
	}

	private void startFadeAnim() {
		// The black backdrop fades in over 300 ms while the dialog box slides down from one view
		// height above into place over 600 ms.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
				animAlpha.setDuration(300);
				animAlpha.setFillAfter(true);
				blackView.startAnimation(animAlpha);
				TranslateAnimation animTrans = new TranslateAnimation(0, 0,
						viewHeight * -1, 0);

				animTrans.setDuration(600);
				animTrans.setFillAfter(true);
				animTrans.setInterpolator(new DecelerateInterpolator());

				containerView.startAnimation(animTrans);
			}
		});
	}

	/**
	 * isOK chooses whether pos, an index into the shared selection list, is returned as the
	 * result.
	 */
	private void doFinishAnimRoot(final boolean isOK, final int pos) {
		AlphaAnimation animAlpha = new AlphaAnimation(1.0f, 0.0f);
		animAlpha.setDuration(500);
		animAlpha.setFillAfter(true);
		animAlpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// This runs only after the 500 ms backdrop fade ends, so the shared list must
				// still hold the entry at pos at that moment.
				if (isOK) {
					// The extras are added to the Intent that started this activity, and that
					// Intent is then returned as the result.
					Intent i = getIntent();
					i.putExtra("name", MtixManager.getInstance()
							.getListSelect().get(pos).getName());
					i.putExtra("value1", MtixManager.getInstance()
							.getListSelect().get(pos).getValue());
					i.putExtra("value2", MtixManager.getInstance()
							.getListSelect().get(pos).getValue2());
					Log.i("devlog",
							"value2 : "
									+ MtixManager.getInstance()
											.getListSelect().get(pos)
											.getValue2());
					setResult(Activity.RESULT_OK, i);

				}
				finish();
			}
		});
		blackView.startAnimation(animAlpha);

		// The dialog box tilts by 30 degrees and drops one and a half view heights out of sight,
		// speeding up as it goes; its 400 ms drop ends before the 500 ms fade that finishes the
		// activity.
		AnimationSet set = new AnimationSet(true);

		RotateAnimation animRot = new RotateAnimation(0, -30, 0.5f, 0.5f);
		animRot.setDuration(500);

		TranslateAnimation animTrans = new TranslateAnimation(0, 0, 0,
				viewHeight * 3 / 2);
		animTrans.setDuration(400);
		animTrans.setFillAfter(true);

		set.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(animRot);
		set.addAnimation(animTrans);

		containerView.startAnimation(set);
	}

	/**
	 * Each overload overwrites the movie and the mode; cinemaID and dateShow change only through
	 * the longer overloads, so the shorter ones leave the values from an earlier call in place.
	 */
	public static Intent createIntent(Context mContext, TYPE_SELECT type) {
		movie = DataManager.getInstance().getMovieDetail();
		typeSelect = type;
		return new Intent(mContext, SetListActivity.class);
	}

	public static Intent createIntent(Context mContext, TYPE_SELECT type,
			String cinemaIDNya) {
		movie = DataManager.getInstance().getMovieDetail();
		typeSelect = type;
		cinemaID = cinemaIDNya;
		return new Intent(mContext, SetListActivity.class);
	}

	public static Intent createIntent(Context mContext, TYPE_SELECT type,
			String cinemaIDNya, String dateTime) {
		movie = DataManager.getInstance().getMovieDetail();
		typeSelect = type;
		cinemaID = cinemaIDNya;
		dateShow = dateTime;
		return new Intent(mContext, SetListActivity.class);
	}

	@Override
	public void onAPIStartLoad() {
	}

	@Override
	public void onAPISuccesLoad() {
		// The list is redrawn, and the pull header's last-updated label is set to the current
		// time.
		adapter.notifyDataSetChanged();
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(
				RecentUtils.getDateString());
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onAPIFailedLoad(String message) {
		// On failure the adapter is still notified and the spinner is stopped, so a failed pull
		// does not leave the list stuck refreshing.
		adapter.notifyDataSetChanged();
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}

	}
}
