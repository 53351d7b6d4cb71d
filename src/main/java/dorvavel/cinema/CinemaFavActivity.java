/*
 * Screen listing the user's favourite cinemas, with the animated entry and exit from
 * BaseUIActivityAnim. Tapping a row stores the chosen cinema in DataManager, then opens
 * TheaterDetailActivity with no extras. The list is redrawn on each resume, and the entry
 * animation replays on each start. The load callbacks only manage a progress dialog.
 */
package dorvavel.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import dorvavel.cinema.adapter.CinemaFavAdapter;
import dorvavel.cinema.data.CinemaFavManager;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CinemaFavActivity extends BaseUIActivityAnim implements AdapterView.OnItemClickListener, OnAPILoadedListener {


	private ListView listView;
	private CinemaFavAdapter adapter;
	private ProgressDiialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// super.onCreate runs first so the sliding menu is attached before the content view is
		// set; every view field must be found here, before onStart triggers startFadeAnim.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_fav);

		rootView = (FrameLayout) findViewById(R.id.rootView);

		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);
		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		listView = (ListView) findViewById(R.id.listViewKu);
		
		adapter = new CinemaFavAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		btnBack.setOnClickListener(this);
		
		// The tile image repeats in both directions across the bottom container; setBackground
		// only exists from API 16, so older devices use the deprecated setter.
		BitmapDrawable bg = (BitmapDrawable)Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);

		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    //noinspection deprecation
		    bottomContainer.setBackgroundDrawable(bg);
		} else {
		    bottomContainer.setBackground(bg);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on each start, so the header and list animate in again when returning from the
		// detail screen.
		startFadeAnim();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Redraws the rows on every resume so the list shows the adapter's current data after
		// returning from another screen.
		adapter.notifyDataSetChanged();
	}
	
	public static Intent createIntent(Context context){
		
		return new Intent(context, CinemaFavActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// pos indexes the favourites list directly, so the adapter rows must be in the same order
		// as getAllCinemaFav().
		DataManager.getInstance().setCinemaDetail(CinemaFavManager.getInstance().getAllCinemaFav().get(pos));
		startActivity(TheaterDetailActivity.createIntent(Application.getInstance().getApplicationContext()));
	}
	
	@Override
	public void onAPIStartLoad() {
		dialog = new ProgressDiialog(context);
	}

	@Override
	public void onAPISuccesLoad() {
		// The null check covers a finish callback that arrives without a prior start.
		if(dialog != null)dialog.dismiss();
	}

	@Override
	public void onAPIFailedLoad(String message) {
		if(dialog != null)dialog.dismiss();
	}

}
