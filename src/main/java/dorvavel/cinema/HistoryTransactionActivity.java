/*
 * Screen showing either purchase or reload transaction history in a pull-to-refresh list. The kind
 * is held in a static field that createIntent sets, so the most recent createIntent call decides
 * which history every later instance loads. onStart fetches that history through MtixManager with
 * this activity as listener. The callbacks show and dismiss a progress dialog, refresh the list
 * and end any pull-to-refresh; onDestroy clears the manager's transaction list.
 */
package dorvavel.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.adapter.HistoryTransactionAdapter;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.TransactionModel.TYPE_TRANSACTION;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.RecentUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HistoryTransactionActivity extends BaseUIActivityAnim implements OnAPILoadedListener {

	private PullToRefreshListView listview;
	private HistoryTransactionAdapter adapter;
	private ProgressDiialog dialog;
	
	/**
	 * Static so the value survives from createIntent to onStart; it stays BOOKING if the screen is
	 * started without createIntent.
	 */
	private static TYPE_TRANSACTION typeTransaction = TYPE_TRANSACTION.BOOKING;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_transaction);
		
		rootView = (FrameLayout) findViewById(R.id.rootView);

		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);
		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		listview = (PullToRefreshListView) findViewById(R.id.listViewKu);
		
		adapter = new HistoryTransactionAdapter();
		listview.setAdapter(adapter);
		
		btnBack.setOnClickListener(this);
		
		BitmapDrawable bg = (BitmapDrawable)Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);

		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    //noinspection deprecation
		    bottomContainer.setBackgroundDrawable(bg);
		} else {
		    bottomContainer.setBackground(bg);
		}
		
		// The entry animation runs once here, not in onStart, so returning to this screen does not
		// replay it.
		startFadeAnim();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Any type other than BOOKING takes the RELOAD branch. The load and the refresh listener
		// are set on every start, so the history reloads each time the screen becomes visible, and
		// a pull repeats the same load.
		if(typeTransaction == TYPE_TRANSACTION.BOOKING){
			
			MtixManager.getInstance().loadHistory(this, this, TYPE_TRANSACTION.BOOKING);
			
			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					MtixManager.getInstance().loadHistory(HistoryTransactionActivity.this, HistoryTransactionActivity.this, TYPE_TRANSACTION.BOOKING);
				}
			});
			
			title.setText("HISTORY PURCHASED");
		}
		else{
			
			MtixManager.getInstance().loadHistory(this, this, TYPE_TRANSACTION.RELOAD);

			listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					MtixManager.getInstance().loadHistory(HistoryTransactionActivity.this, HistoryTransactionActivity.this, TYPE_TRANSACTION.RELOAD);
				}
			});
			
			title.setText("HISTORY RELOAD");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the history held by the shared manager once this screen is gone.
		MtixManager.getInstance().setListTransaction(null);
	}
	
	public static Intent createIntent(Context context, TYPE_TRANSACTION type){
		
		typeTransaction = type;
		
		return new Intent(context, HistoryTransactionActivity.class);
	}

	
	@Override
	public void onAPIStartLoad() {
		// Skips the dialog when no context is available.
		if(context != null){
			dialog = new ProgressDiialog(context, "LOADING HISTORIES...");
			dialog.show();
		}
	}

	@Override
	public void onAPISuccesLoad() {
		if(dialog != null)dialog.dismiss();
		// Stamps the pull header with the current time string, then redraws the rows.
		listview.getLoadingLayoutProxy().setLastUpdatedLabel(RecentUtils.getDateString());
		adapter.notifyDataSetChanged();
		
		// Only a pull puts the list in the refreshing state; loads started from onStart leave it
		// off, so onRefreshComplete is skipped for them.
		if(listview.isRefreshing()){
			listview.onRefreshComplete();
		}
	}

	@Override
	public void onAPIFailedLoad(String message) {
		// On failure the list and the last-updated label stay as they were; only the dialog and
		// any pull in progress are closed.
		if(dialog != null)dialog.dismiss();
		if(listview.isRefreshing()){
			listview.onRefreshComplete();
		}
	}

}
