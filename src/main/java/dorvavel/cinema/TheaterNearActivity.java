package dorvavel.cinema;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import dorvavel.cinema.adapter.CinemaNearAdapter;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ParseUtils;
import dorvavel.cinema.utils.RecentUtils;

/**
 * Lists cinemas near the current location. The location is read from DataManager or from
 * LocationManager, and a row tap opens TheaterDetailActivity.
 */
public class TheaterNearActivity extends BaseUIActivityAnim implements
		OnAPILoadedListener,LocationListener,AdapterView.OnItemClickListener{

	//main
	private ListView listView; 
	private CinemaNearAdapter adapter;

	private ProgressDiialog dialog;
	private CountDownTimer timer;

	private LocationManager locationManager;
	private String provider;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theater_near);

		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);

		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		listView = (ListView) findViewById(R.id.listViewKu);


		// Rows and the near list are filled through DataManager by ApiLoad. The adapter is only
		// told to refresh when loading succeeds.
		adapter = new CinemaNearAdapter();
		listView.setAdapter(adapter);

		btnBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);


		BitmapDrawable bg = (BitmapDrawable) Application
				.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bottomContainer.setBackgroundDrawable(bg);
		}else{
			bottomContainer.setBackground(bg);
		}	
		// disable swiping the sliding menu open on this screen
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// parse data local
		ParseUtils.parseCinema(DataManager.getInstance().getListCinemaJSON());
		
		// A latitude and longitude of both 0 is treated as "no location yet".
		if(DataManager.getInstance().getLatitude() == 0 && DataManager.getInstance().getLongitude() == 0){
			dialog = new ProgressDiialog(context, "GETTING CURRENT LOCATION...");
			dialog.show();
			// Polls every 2 s for up to 30 s. The fix itself is written by onStart or
			// onLocationChanged. cancel() ensures the timer starts only one load. If there is
			// still no fix at the end, the screen closes; a fix after the last tick is loaded then.
			timer = new CountDownTimer(30000, 2000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					if(DataManager.getInstance().getLatitude() != 0 && DataManager.getInstance().getLongitude() != 0){
						if(dialog != null){
							dialog.dismiss();
						}
						ApiLoad.loadTheaterNear(TheaterNearActivity.this, TheaterNearActivity.this);
						cancel();
					}
				}
				
				@Override
				public void onFinish() {
					if(DataManager.getInstance().getLatitude() == 0 && DataManager.getInstance().getLongitude() == 0){
						Toast.makeText(context, "CAN'T GET CURRENT LOCATION", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						onTick(0);
					}
				}
			};
			timer.start();
		}else{
			ApiLoad.loadTheaterNear(this, this);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		startFadeAnim();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define the criteria how to select the location provider -> use
		// default
		Criteria criteria = new Criteria();
		// With enabledOnly false, the chosen provider may be disabled. The last known location can
		// then be null, which the check below handles.
		provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);	
		 if (location != null) {
			 DataManager.getInstance().setLongitude(location.getLongitude());
	    	 DataManager.getInstance().setLatitude(location.getLatitude());
	         onLocationChanged(location);
	     }
	}
	
	@Override
	protected void doFinishAnimRoot() {
		super.doFinishAnimRoot();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/* Request updates when resumed */
	@Override
	protected void onResume() {
		super.onResume();
		// Updates arrive at most every 1 ms or 1 m. They are registered here and removed in
		// onPause, so none arrive while paused.
		locationManager.requestLocationUpdates(provider, 1, 1, this);
	}

	/* Remove the locationlistener updates when Activity is paused */
	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The near list is cleared when the screen goes away, so stale results are not kept.
		DataManager.getInstance().setListCinemaNear(null);
		if(timer != null){
			timer.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The chosen cinema is handed over through DataManager, because TheaterDetailActivity
		// reads it there instead of from the intent.
		DataManager.getInstance().setCinemaDetail(DataManager.getInstance().getListCinemaNear().get(pos));
		startActivity(TheaterDetailActivity.createIntent(Application.getInstance().getApplicationContext()));
	}

	/**
	 * create intent
	 * @param context context used to build the intent
	 * @return intent that opens this screen
	 */
	public static Intent createIntent(Context context){
		return new Intent(context, TheaterNearActivity.class);
	}

	@Override
	public void onAPIStartLoad() {
		if(context != null){
			// A dialog still shown (waiting for the location, or an earlier load) is closed first,
			// as the field then keeps only the new one.
			if(dialog != null){
				dialog.dismiss();
			}
			dialog = new ProgressDiialog(context, "FINDING NEAR THEATER...");
			dialog.show();
		}

	}

	@Override
	public void onAPISuccesLoad() {
		if(dialog != null){
			dialog.dismiss();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAPIFailedLoad(String error) {
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// How far the device moved is read before the new location is stored. The first location
		// is no move: the timer in onCreate loads it.
		boolean isMoved = DataManager.getInstance().getLatitude() != 0 && DataManager.getInstance().getLongitude() != 0
				&& RecentUtils.getDistFrom(location.getLatitude(), location.getLongitude())>=1000;
		DataManager.getInstance().setLongitude(location.getLongitude());
		DataManager.getInstance().setLatitude(location.getLatitude());
		// The list is reloaded only when getDistFrom returns 1000 or more, so small moves do not
		// trigger another fetch.
		if(isMoved){
			ApiLoad.loadTheaterNear(this, this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		this.provider = provider;
		// The listener is re-registered on whichever provider reported, and that provider replaces
		// the stored one.
		locationManager.requestLocationUpdates(provider, 1, 1, this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		this.provider = provider;
		locationManager.requestLocationUpdates(provider, 1, 1, this);
	}

}
