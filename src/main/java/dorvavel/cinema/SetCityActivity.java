/*
 * Shows a dialog-like city picker that drops in from the top over a fading dark layer and leaves
 * by tipping and falling off the bottom. onResume first fills the list from the cached city JSON,
 * then always requests a fresh list, and the API callbacks update the adapter and the refresh
 * button. Picking a city stores its position in DataManager and finishes with RESULT_OK and the
 * launching intent; the close button, root view or Back finish without setting a result. Back is
 * handled in onKeyUp, so its key-down is swallowed and the key acts once.
 */
package dorvavel.cinema;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import dorvavel.cinema.adapter.ListCityAdapter;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ParseUtils;
import dorvavel.cinema.utils.ViewUtilities;

public class SetCityActivity extends BaseUIActivity implements View.OnClickListener,AdapterView.OnItemClickListener, OnAPILoadedListener
{
	private FrameLayout blackView;
	private FrameLayout btnClose;
	
	private ListView listView;
	private ProgressBar progresBarKu;
	private TextView title;
	private FrameLayout btnRefresh;
	private TextView txtRefresh;
	private ListCityAdapter cityAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setcity);
		
		rootView = (FrameLayout)this.findViewById(R.id.rootView);
		FontUtils.setRobotoFont(this.context, rootView);
		
		listView = (ListView)this.findViewById(R.id.listViewKu);
		progresBarKu = (ProgressBar)this.findViewById(R.id.progressBarKu);
		title = (TextView)this.findViewById(R.id.title);
		btnRefresh = (FrameLayout)this.findViewById(R.id.btnRefresh);
		btnClose = (FrameLayout)this.findViewById(R.id.btnClose);
		txtRefresh = (TextView)this.findViewById(R.id.txtRefresh);
		// Refresh starts disabled with a loading label, since onResume issues a load right away;
		// only a failed load enables it.
		txtRefresh.setText("Loading...");
		blackView = (FrameLayout)this.findViewById(R.id.blackView);
		containerView = (FrameLayout)this.findViewById(R.id.containerView);
		cityAdapter = new ListCityAdapter();
		listView.setAdapter(cityAdapter);
		
		rootView.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		btnRefresh.setEnabled(false);
		
		startFadeAnim();
		
		// The panel takes 95% of the width and 80% of the height, each capped at 500 dp: on a 1080
		// x 1920 screen that is 1026 x 1536 px before the cap, and if 500 dp converts to 1000 px
		// both are cut to 1000.
		int tempWidth = (viewWidth*95)/100;
		int tempHeight = (viewHeight*80)/100;
		
		if(tempWidth>=ViewUtilities.GetInstance().convertDPtoPX(500))
			tempWidth=ViewUtilities.GetInstance().convertDPtoPX(500);
		
		if(tempHeight>=ViewUtilities.GetInstance().convertDPtoPX(500))
			tempHeight=ViewUtilities.GetInstance().convertDPtoPX(500);
		
		// Layout params are changed in onCreate, before the first layout pass, so the new size
		// applies without a requestLayout call.
		containerView.getLayoutParams().width = tempWidth;
		containerView.getLayoutParams().height = tempHeight;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		title.setText("SET CITY ("+DataManager.getInstance().getCurrentCityName()+")");
		// The cached JSON is parsed before the network call so a saved list shows at once; with at
		// least one city the refresh button is hidden and the list scrolls to the current city.
		ParseUtils.parseListCity(DataManager.getInstance().getListCityJSON());
		if(DataManager.getInstance().getListCity().size()>=1)
		{
			btnRefresh.setVisibility(View.GONE);
			listView.setSelection(DataManager.getInstance().getCurrentCityPOS());
		}
		// A fresh list is requested on every resume, even when the cache already filled the list.
		ApiLoad.loadListCity(this, this);
	}
	
	public static Intent createIntent(final Context context)
	{
		return new Intent(context,SetCityActivity.class);
	}

	@Override
	public void onClick(View v) 
	{
		// The root view and the close button dismiss without a result; Refresh reissues the load.
		if(v==rootView||v==btnClose)
		{
			doFinishAnimRoot(false);
		}
		else if(v==btnRefresh)
		{
			ApiLoad.loadListCity(this, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
	{
		if(DataManager.getInstance().getListCity().size()>=1)
		{
			// This plain ListView has no header, so pos is the list index as it is, unlike the
			// news screen's offset.
			DataManager.getInstance().setCurrentCityPos(pos);
			// The adapter redraws and the title shows the new name while the exit animation plays,
			// before finish is called.
			cityAdapter.notifyDataSetChanged();
			title.setText("SET CITY ("+DataManager.getInstance().getCurrentCityName()+")");
			doFinishAnimRoot(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back key-down is consumed so the default handling does not fire; onKeyUp then runs
		// onBackPressed once.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onBackPressed() 
	{
		doFinishAnimRoot(false);
	}

	/**
	 * Fades the dark layer in over 300 ms and drops the panel from one screen height above to its
	 * place over 600 ms, slowing near the end. Called from onCreate it is already on the UI
	 * thread, so runOnUiThread runs it at once.
	 */
	private void startFadeAnim()
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
				animAlpha.setDuration(300);
				animAlpha.setFillAfter(true);
				blackView.startAnimation(animAlpha);
				
				TranslateAnimation ta = new TranslateAnimation(0, 0, viewHeight*-1, 0);
				ta.setDuration(600);
				ta.setFillAfter(true);
				ta.setInterpolator(new DecelerateInterpolator());
				containerView.startAnimation(ta);
			}
		});
	}
	
	/**
	 * Both animations start together; finish waits for the 500 ms fade of the dark layer, by which
	 * time the panel's 400 ms fall has ended. isOK decides whether RESULT_OK with the launching
	 * intent is set first; otherwise the result stays as before, RESULT_CANCELED by default.
	 */
	private void doFinishAnimRoot(final boolean isOK)
	{
		
		AlphaAnimation aa = new AlphaAnimation(1.0f,0.0f);
		aa.setDuration(500);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if(isOK)
				{
					setResult(RESULT_OK, getIntent());
				}
				finish();
			}
		});
		blackView.startAnimation(aa);
		
		AnimationSet animSet = new AnimationSet(true);
		// This constructor takes absolute pivot coordinates, so the panel turns -30 degrees about
		// the point 0.5 px from its top-left corner.
		RotateAnimation animRotate = new RotateAnimation(0,-30, 0.5f, 0.5f);
		animRotate.setDuration(500);
		// The fall is 1.5 screen heights, for example 2880 px when viewHeight is 1920.
		TranslateAnimation animTranslate = new TranslateAnimation(0, 0, 0, (viewHeight*3)/2);
		animTranslate.setDuration(400);
		animTranslate.setFillAfter(true);
		animSet.setInterpolator(new AccelerateInterpolator());
		animSet.addAnimation(animRotate);
		animSet.addAnimation(animTranslate);
		containerView.startAnimation(animSet);
	}

	@Override
	public void onAPIStartLoad() {
		progresBarKu.setVisibility(View.VISIBLE);
		txtRefresh.setText("Loading...");
		btnRefresh.setEnabled(false);
	}

	/**
	 * Refresh stays disabled; it is hidden when cities arrived, otherwise it stays visible,
	 * disabled, with the label Refresh.
	 */
	@Override
	public void onAPISuccesLoad() {
		progresBarKu.setVisibility(View.GONE);
		cityAdapter.notifyDataSetChanged();
		btnRefresh.setEnabled(false);
		if(DataManager.getInstance().getListCity().size()>=1)
			btnRefresh.setVisibility(View.GONE);
		else
			txtRefresh.setText("Refresh");
	}

	/**
	 * Only a failed load enables the refresh button so the user can retry; the list still redraws
	 * with whatever DataManager holds.
	 */
	@Override
	public void onAPIFailedLoad(String error) {
		progresBarKu.setVisibility(View.GONE);
		cityAdapter.notifyDataSetChanged();
		btnRefresh.setEnabled(true);
		if(DataManager.getInstance().getListCity().size()>=1)
			txtRefresh.setText("Refresh");
		else
			txtRefresh.setText("Refresh");
	}
}
