/*
 * Runs the app's home screen, which shows one of four tabs picked by the bottom bar: a now-playing
 * grid, a theater list, a coming-soon grid, or an M-TIX panel with a login or member form. It also
 * holds a left sliding menu and a banner that rotates on a timer. A tab switch sets posBottomMenu
 * and calls toggleBottomMenu, which styles the tab and starts an ApiLoad request, or shows an
 * M-TIX form directly. The onAPIStartLoad, onAPISuccesLoad and onAPIFailedLoad callbacks read the
 * same posBottomMenu to choose which adapter and list to show. On failure, the tab's data is
 * rebuilt from JSON kept in DataManager.
 */
package dorvavel.cinema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import dorvavel.cinema.adapter.MovieThumbAdapter;
import dorvavel.cinema.adapter.TheaterAdapter;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.data.model.TransactionModel;
import dorvavel.cinema.dialog.ConfirmDialog;
import dorvavel.cinema.dialog.ExitDialog;
import dorvavel.cinema.dialog.OnConfirmDialog;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ParseUtils;
import dorvavel.cinema.utils.ViewUtilities;
import dorvavel.cinema.widget.GridViewKu;
import dorvavel.cinema.widget.ListViewKu;

/**
 * Class ini untuk menampilkan laman utama dari aplikasi ini
 * juga fungsi login / logout ada di laman ini
 * 
 * pada laman ini juga ditampilkan sliding menu, bottom menu, slide promosi, dan juga list data berdasarkan menu bawah
 */
@SuppressLint("DefaultLocale")
public class HomeActivity extends BaseUIActivity implements View.OnClickListener, 
			 AdapterView.OnItemClickListener, OnAPILoadedListener, PullToRefreshBase.OnRefreshListener<ScrollView>{
	/**
	 * Index of the next banner to show. It is static, so it lives across instances of this
	 * activity and rotation picks up where it stopped.
	 */
	private static int currentPosSlide = 0;
	/**
	 * Milliseconds between banners. It is also the delay before the first banner after onResume.
	 */
	private static final long ANIM_SLIDE_DELAY = 5000;
	private FrameLayout btnMenu,btnSliding0,btnSliding1,btnSliding2,btnSliding3,btnLogin,btnLogout,btnTheaterFav,
						btnSliding4,btnHistoryBook,btnHistoryReload,btnHeader;
	private FrameLayout networkError;
	private FrameLayout selected0,selected1,selected2,selected3;
	private FrameLayout btnBottom0,btnBottom1,btnBottom2,btnBottom3;
	private TextView txtError,txtName,txtPhone,txtEmail,txtBalance;
	private EditText editPhone,editPIN;
	private ProgressBar progresBarKu;
	private SlidingMenu slidingMenu;
	private TheaterAdapter cinemaAdapter;
	private MovieThumbAdapter nowPlayingAdapter;
	private MovieThumbAdapter comingSoonAdapter;
	private GridViewKu gridViewku;
	private ListViewKu listViewKu;
	private TextView title;
	private ProgressDiialog dialog;
	private AQuery aque;
	/**
	 * Selected tab: 0 now playing, 1 theater, 2 coming soon, 3 M-TIX. The load callbacks and
	 * onItemClick branch on it.
	 */
	private int posBottomMenu = 0;
	private LinearLayout mtixContainer;
	private ScrollView mtixLoginForm,mtixMemberForm;
	private boolean isSplashLoaded = false;
	/**
	 * Default grid column count; onCreate replaces it from the screen width.
	 */
	private int numberColum = 3;
	private Handler h = new Handler();
	private PullToRefreshScrollView scrollViewKu;
	private ImageView imageSlide;
	
	/**
	 * Shows the banner at currentPosSlide, advances the index and posts itself again, so the
	 * banners keep cycling until onPause removes the callback. With an empty banner list it shows
	 * the bundled image and does not repost, so rotation stops until the next onResume.
	 */
	private Runnable animateSliding = new Runnable() {
		@Override
		public void run() {
            if(DataManager.getInstance().getListBanner().size() >= 1){
            	Log.i("dheinalundi", "Number of Slide : " + DataManager.getInstance().getListBanner().size());
            	// Wraps the index when it runs past the end, or when the list has shrunk. With 3
            	// banners the slides go 0, 1, 2; the index then reaches 3 and is reset to 0.
            	if(currentPosSlide >= DataManager.getInstance().getListBanner().size())
                    currentPosSlide = 0;
            	
            	// 0 clears the slide and the URL AQuery keeps on it, before the next banner is set.
            	aque.id(R.id.imageSlide).image(0);
                // AQuery's two true flags turn on memory and file caching for the banner image.
                aque.id(R.id.imageSlide).image(DataManager.getInstance().getListBanner().get(currentPosSlide),
                		true,true);
                
        		currentPosSlide++; 
                h.postDelayed(animateSliding, ANIM_SLIDE_DELAY);
            }else{
            	imageSlide.setImageResource(R.drawable.img_top_banner);
            }
        }
    };
	
	/**
	 * yang dilakukan saat pertama kali activity ini di buka
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		// Reset before reading the intent. The relogin extra set by createIntentRelogin opens the
		// M-TIX tab (3) instead of now playing.
		posBottomMenu = 0;
		boolean isRelogin = getIntent().getBooleanExtra("relogin", false);
		
		if(isRelogin){
			posBottomMenu = 3;
		}
		
		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);
		rootView.startAnimation(fadein);
		
		aque = new AQuery(this);
		
		btnMenu = (FrameLayout) findViewById(R.id.homeBtnMenu);
		title = (TextView) findViewById(R.id.homeTitle);
		progresBarKu = (ProgressBar) findViewById(R.id.progressBarKu);
		networkError = (FrameLayout) findViewById(R.id.networkError);
		mtixContainer = (LinearLayout) findViewById(R.id.mtixContainer);
		mtixLoginForm = (ScrollView) findViewById(R.id.mtixLoginForm);
		mtixMemberForm = (ScrollView) findViewById(R.id.mtixMemberForm);
		imageSlide = (ImageView) findViewById(R.id.imageSlide);
		
		scrollViewKu = (PullToRefreshScrollView) findViewById(R.id.scrollViewKu);
		btnHeader = (FrameLayout) findViewById(R.id.btnHeader);
		
		gridViewku = (GridViewKu) findViewById(R.id.gridViewKu);
		listViewKu = (ListViewKu) findViewById(R.id.listViewKu);

		selected0 = (FrameLayout) findViewById(R.id.homeSelected0);
		selected1 = (FrameLayout) findViewById(R.id.homeSelected1);
		selected2 = (FrameLayout) findViewById(R.id.homeSelected2);
		selected3 = (FrameLayout) findViewById(R.id.homeSelected3);
		
		btnBottom0 = (FrameLayout) findViewById(R.id.homeBtnBottom0);
		btnBottom1 = (FrameLayout) findViewById(R.id.homeBtnBottom1);
		btnBottom2 = (FrameLayout) findViewById(R.id.homeBtnBottom2);
		btnBottom3 = (FrameLayout) findViewById(R.id.homeBtnBottom3);
		
		txtError = (TextView) findViewById(R.id.txtError);
		
		editPhone = (EditText) findViewById(R.id.editPhone);
		editPIN = (EditText) findViewById(R.id.editPIN);
		btnLogin = (FrameLayout) findViewById(R.id.btnLogin);
		
		txtName = (TextView) findViewById(R.id.txtName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtEmail = (TextView) findViewById(R.id.txtMail);
		txtBalance= (TextView) findViewById(R.id.txtBalance);
		btnHistoryBook = (FrameLayout) findViewById(R.id.btnHistoryBook);
		btnHistoryReload = (FrameLayout) findViewById(R.id.btnHistoryReload);
		btnTheaterFav = (FrameLayout) findViewById(R.id.btnTheaterFav);
		btnLogout = (FrameLayout) findViewById(R.id.btnLogout);

		btnMenu.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnHistoryBook.setOnClickListener(this);
		btnHistoryReload.setOnClickListener(this);
		btnTheaterFav.setOnClickListener(this);
		
		btnBottom0.setOnClickListener(this);
		btnBottom1.setOnClickListener(this);
		btnBottom2.setOnClickListener(this);
		btnBottom3.setOnClickListener(this);
		
		scrollViewKu.setOnRefreshListener(this);
		
		gridViewku.setOnItemClickListener(this);
		listViewKu.setOnItemClickListener(this);
		progresBarKu.setVisibility(View.GONE);
		
		settingSlidingMenu();
		
		// Columns = screen width / 100dp in pixels, capped at 4. For example, a 1080px screen at
		// 3x density gives 1080 / 300 = 3 columns, and a 1440px screen gives 4 (4.8 truncated).
		numberColum = ViewUtilities.GetInstance().getWidth() /  ViewUtilities.GetInstance().convertDPtoPX(100);
		if(numberColum >= 4)
			numberColum = 4;
		
		gridViewku.setNumColumns(numberColum);
		// Both movie adapters get the same column count as the grid they fill.
		nowPlayingAdapter = new MovieThumbAdapter(numberColum,0);
		cinemaAdapter = new TheaterAdapter();
		comingSoonAdapter = new MovieThumbAdapter(numberColum,1);
		
		// On a normal start the splash is opened for result (code 100), and the home view fades
		// from 0 to 1 over 5.5s while scaling from 0.8 to 1 over 5s. The first tab load waits for
		// onActivityResult. isSplashLoaded is still false here in a new instance, so the relogin
		// case is the one that takes the else branch.
		if(!isSplashLoaded && posBottomMenu != 3){
			isSplashLoaded = true;
			startActivityForResult(SplashActivity.createIntent(context), 100);
			
			AnimationSet anim = new AnimationSet(true);
	        AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
	        alp.setDuration(5500);
	        alp.setFillAfter(true);
	        
	        // Scales around the point at half of viewWidth and viewHeight.
	        ScaleAnimation sca = new ScaleAnimation(0.8f,1.0f,0.8f, 1.0f, viewWidth / 2, viewHeight / 2);
	        sca.setDuration(5000);
	        sca.setFillAfter(true);

	        anim.addAnimation(alp);
	        anim.addAnimation(sca);
	        
			rootView.startAnimation(anim);
		}else{
	        // Relogin skips the splash and shows the M-TIX tab at once, which also lets
	        // displayMember resume a pending ticket purchase.
	        if(posBottomMenu==3)
	        	toggleBottomMenu();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Schedules the first banner. Because onPause removes the callback, at most one post is
		// pending across pause and resume cycles.
		h.postDelayed(animateSliding, ANIM_SLIDE_DELAY);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the banner loop while the screen is not in the foreground.
		if(h != null)
			h.removeCallbacks(animateSliding);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a RESULT_OK from either the splash (100) or
		// SetCityActivity (0) reloads the current tab. After a city change, the title and data
		// then follow the new city.
		if(resultCode == RESULT_OK){
	        toggleBottomMenu();
		}
	};
	
	/**
	 * Membuat sliding menu di laman ini
	 * 
	 */
	private void settingSlidingMenu(){
		// A left menu attached at window level, 300dp wide, that opens by dragging anywhere on the
		// screen.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setMenu(R.layout.sliding_home);
		slidingMenu.setFadeDegree(0.5f);
		
		slidingMenu.setBehindScrollScale(0.5f);
		slidingMenu.setBehindWidth(ViewUtilities.GetInstance().convertDPtoPX(300));
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		FontUtils.setRobotoFont(context, slidingMenu.getMenu());
				 
		btnSliding0 = (FrameLayout) slidingMenu.getRootView().findViewById(R.id.SlidingBtn0);
		btnSliding1 = (FrameLayout) slidingMenu.getRootView().findViewById(R.id.SlidingBtn1);
		btnSliding2 = (FrameLayout) slidingMenu.getRootView().findViewById(R.id.SlidingBtn2);
		btnSliding3 = (FrameLayout) slidingMenu.getRootView().findViewById(R.id.SlidingBtn3);
		btnSliding4 = (FrameLayout) slidingMenu.getRootView().findViewById(R.id.SlidingBtn4);
		
		// Menu item clicks go through onClick, like the rest of the screen's buttons.
		btnSliding0.setOnClickListener(this);
		btnSliding1.setOnClickListener(this);
		btnSliding2.setOnClickListener(this);
		btnSliding3.setOnClickListener(this);
		btnSliding4.setOnClickListener(this);
	}
	
	/**
	 * Menampilkan menu berdasarkan bawah data apa yang ditampilkan
	 * Now Playing / Cinema List / Coming Soon / M-Tix (Login / MemberData)
	 * 
	 */
	@SuppressLint("DefaultLocale")
	private void toggleBottomMenu(){
		// Every tab is first enabled and unmarked, then only the chosen one is marked and
		// disabled, so tapping the active tab again does nothing. The header and M-TIX panel stay
		// hidden unless the chosen tab shows them.
		btnBottom0.setEnabled(true);
		btnBottom1.setEnabled(true);
		btnBottom2.setEnabled(true);
		btnBottom3.setEnabled(true);
		
		selected0.setVisibility(View.INVISIBLE);
		selected1.setVisibility(View.INVISIBLE);
		selected2.setVisibility(View.INVISIBLE);
		selected3.setVisibility(View.INVISIBLE);
		
		btnHeader.setVisibility(View.GONE);
		mtixContainer.setVisibility(View.GONE);
		
		if(posBottomMenu == 0){
			btnHeader.setVisibility(View.VISIBLE);
			selected0.setVisibility(View.VISIBLE);
			btnBottom0.setEnabled(false);
			title.setText("NOW PLAYING (" + DataManager.getInstance().getCurrentCityName().toUpperCase() + ")");
			// The activity is passed as both context and listener, so the result arrives in the
			// onAPI callbacks below, which check posBottomMenu again.
			ApiLoad.loadNowPlaying(this,this);
		}else if(posBottomMenu == 1){
			selected1.setVisibility(View.VISIBLE);
			btnBottom1.setEnabled(false);
			title.setText("THEATER (" + DataManager.getInstance().getCurrentCityName().toUpperCase() + ")");
			ApiLoad.loadCinema(this, this);
		}else if(posBottomMenu == 2){
			selected2.setVisibility(View.VISIBLE);
			btnBottom2.setEnabled(false);
			title.setText("COMING SOON");
			ApiLoad.loadComingSoon(this,this);
		}else if(posBottomMenu == 3){
			selected3.setVisibility(View.VISIBLE);
			btnBottom3.setEnabled(false);
			title.setText("M-TIX");
			
			// No ApiLoad call runs for M-TIX, so the lists are cleared and hidden here instead of
			// in onAPIStartLoad.
			gridViewku.setAdapter(null);
			listViewKu.setAdapter(null);
			
			gridViewku.setVisibility(View.GONE);
			listViewKu.setVisibility(View.GONE);
			
			mtixContainer.setVisibility(View.VISIBLE);
			
			// MtixManager's login state decides between the member panel and the login form.
			if(MtixManager.getInstance().getISLogin()){
				displayMember();
			}else{
				displayLogin();
			}
		}
	}
	
	/**
	 * Fungsi untuk login
	 * 
	 */
	private void doLogin(){
		hideError();
		
		// The phone number needs at least 7 characters and the PIN at least 5. A 6-digit phone
		// shows INVALID PHONE NUMBER. Only the first failing check is reported.
		if(editPhone.getText().length() <= 6){
			showError("INVALID PHONE NUMBER");
		}else if(editPIN.getText().length() <= 4){
			showError("INVALID PIN CODE");
		}else{
			 // The credentials are stored in MtixManager before login runs. Its result comes back
			 // through this activity's onAPI callbacks, where tab 3 leads to displayMember on
			 // success.
			 MtixManager.getInstance().setLogin(editPhone.getText().toString(), editPIN.getText().toString());
			 MtixManager.getInstance().login(this, this);
		}
	}
	
	/**
	 * Fungsi untuk log out
	 * 
	 */
	private void doLogout(){
		// Logout happens only after the user confirms. The member name in the question is read
		// before the dialog opens.
		ConfirmDialog cDialog = new ConfirmDialog(context, new OnConfirmDialog() {
			
			@Override
			public void isConfirmed(boolean isConfirm) {
				if(isConfirm){
					MtixManager.getInstance().doLogout();
					hideError();
					// After logout the M-TIX tab returns to the login form.
					displayLogin();
				}
			}
		}, "ARE YOU SURE TO LOG OUT ?" + "\n" + MtixManager.getInstance().getName().toUpperCase());
		cDialog.show();
	}
	
	private void displayLogin(){
		mtixLoginForm.setVisibility(View.VISIBLE);
		mtixMemberForm.setVisibility(View.GONE);
	}
	
	private void displayMember(){
		mtixLoginForm.setVisibility(View.GONE);
		mtixMemberForm.setVisibility(View.VISIBLE);
		
		AQuery aq = new AQuery(this);
        // Loads the avatar with a progress view and memory and file caching. The target width of 0
        // leaves the image unscaled, and the default avatar is used if loading fails.
        aq.id(R.id.avatar).progress(R.id.progressAvatar).image(MtixManager.getInstance().getPicture(), true, true, 0, R.drawable.img_avatar_default);
        
		txtName.setText(MtixManager.getInstance().getName());
		txtPhone.setText(MtixManager.getInstance().getMSISDN());
		txtEmail.setText(MtixManager.getInstance().getEMail());
		txtBalance.setText(MtixManager.getInstance().getBalance());
		
		// The flag is set by createIntentRelogin. It is cleared before the purchase reopens, so
		// the purchase resumes only once per relogin.
		if(BuyTicketActivity.isReload){
			BuyTicketActivity.isReload = false;
			int pos = BuyTicketActivity.tempPOS;
			int posisiI = BuyTicketActivity.tempPOSI;
			// tempPOS is -1 after a Buy Ticket from a movie detail (no theater detail filled the
			// playing list): it opens again for the movie alone.
			if(pos < 0){
				startActivity(BuyTicketActivity.createIntent(context, DataManager.getInstance().getMovieDetail()));
			}else{
				// pos picks the playing entry, and posisiI picks the same index in its time and
				// studio lists, so those two lists must line up.
				startActivity(BuyTicketActivity.createIntent(context, 
						DataManager.getInstance().getMovieDetail(), 
						DataManager.getInstance().getListMoviePlaying().get(pos), 
						DataManager.getInstance().getListMoviePlaying().get(pos).getListTime().get(posisiI), 
						DataManager.getInstance().getListMoviePlaying().get(pos).getListStudio().get(posisiI)));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by comparing the clicked view with each stored button.
		if(v == btnMenu){
			slidingMenu.showMenu();
		}else if(v == btnBottom0){
			posBottomMenu = 0;
			toggleBottomMenu();
		}else if(v == btnBottom1){
			posBottomMenu = 1;
			toggleBottomMenu();
		}else if(v == btnBottom2){
			posBottomMenu = 2;
			toggleBottomMenu();
		}else if(v == btnBottom3){
			posBottomMenu = 3;
			toggleBottomMenu();
		}else if(v == btnSliding0){
			// The menu is closed before leaving, so it is not still open on return.
			slidingMenu.showContent();
			// Opened for result so that a city change reloads the current tab through
			// onActivityResult.
			startActivityForResult(SetCityActivity.createIntent(context), 0);
		}else if(v == btnSliding1){
			slidingMenu.showContent();
			startActivity(CinemaFavActivity.createIntent(context));
		}else if(v == btnSliding2){
			slidingMenu.showContent();
			startActivity(TheaterNearActivity.createIntent(context));
		}else if(v == btnSliding3){
			slidingMenu.showContent();
			startActivity(MovieNewsActivity.createIntent(context));
		}else if(v == btnSliding4){
			slidingMenu.showContent();
			startActivity(InfoActivity.createIntent(context));
		}else if(v== btnLogin){
			doLogin();
		}else if(v== btnLogout){
			doLogout();
		}else if(v == btnTheaterFav){
			startActivity(CinemaFavActivity.createIntent(context));
		}else if(v == btnHistoryBook){
			startActivity(HistoryTransactionActivity.createIntent(context, TransactionModel.TYPE_TRANSACTION.BOOKING));
		}else if(v == btnHistoryReload){
			startActivity(HistoryTransactionActivity.createIntent(context, TransactionModel.TYPE_TRANSACTION.RELOAD));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos is used as an index into the DataManager list behind the current tab. The M-TIX tab
		// has no list click.
		if(posBottomMenu == 0){
			// Now playing uses the overload taking the id, then the model, then the flag.
			startActivity(MovieDetailActivity.createIntent(context, 
					DataManager.getInstance().getListNowPLaying().get(pos).getMovieID(), 
					DataManager.getInstance().getListNowPLaying().get(pos), true));
		}else if(posBottomMenu == 1){
			// The theater detail screen reads the chosen theater from DataManager, so it is stored
			// before the screen starts.
			DataManager.getInstance().setCinemaDetail(DataManager.getInstance().getListCinema().get(pos));
			startActivity(TheaterDetailActivity.createIntent(Application.getInstance().getApplicationContext()));
		}else if(posBottomMenu == 2){
			// Coming soon uses the overload taking the id, then the flag, then the model.
			startActivity(MovieDetailActivity.createIntent(context, DataManager.getInstance().getListComingSoon().get(pos).getMovieID(),
					true,DataManager.getInstance().getListComingSoon().get(pos)));
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and handled on key up, so onBackPressed runs once per
		// press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key toggles the sliding menu.
		if (!slidingMenu.isMenuShowing()) {
			slidingMenu.showMenu();
		} else {
			slidingMenu.showContent();
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu. Otherwise it asks to exit, and on confirm it
		// finishes the activity, logs out of M-TIX and closes the application.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			ExitDialog dialog = new ExitDialog(context, new OnConfirmDialog() {
				
				@Override
				public void isConfirmed(boolean isConfirm) {
					if(isConfirm){
						HomeActivity.this.finish();
						MtixManager.getInstance().doLogout();
						Application.getInstance().closeApplication();
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onAPIStartLoad() {
		// The blocking progress dialog is created only with a context. The lists are cleared and
		// hidden so stale data does not show while loading.
		if(context != null){
			dialog = new ProgressDiialog(context);
			dialog.show();
		}
		progresBarKu.setVisibility(View.VISIBLE);
		hideError();
		
		gridViewku.setAdapter(null);
		listViewKu.setAdapter(null);
		
		gridViewku.setVisibility(View.GONE);
		listViewKu.setVisibility(View.GONE);
		
	}

	@Override
	public void onAPISuccesLoad() {
		progresBarKu.setVisibility(View.GONE);
		hideError();
		
		// Shows the loaded tab with its data's last-updated time on the pull-to-refresh label. For
		// tab 3 this path is a successful M-TIX login, which shows the member panel.
		if(posBottomMenu == 0){
			scrollViewKu.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getNowPlayingJSONTime());
			gridViewku.setAdapter(nowPlayingAdapter);
			nowPlayingAdapter.notifyDataSetChanged();
			gridViewku.setVisibility(View.VISIBLE);
		}else if(posBottomMenu == 1){
			scrollViewKu.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getListCinemaJSONTime());
			listViewKu.setAdapter(cinemaAdapter);
			cinemaAdapter.notifyDataSetChanged();
			listViewKu.setVisibility(View.VISIBLE);
		}else if(posBottomMenu == 2){
			scrollViewKu.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getComingSoonJSONTime());
			gridViewku.setAdapter(comingSoonAdapter);
			comingSoonAdapter.notifyDataSetChanged();
			gridViewku.setVisibility(View.VISIBLE);

		}else if(posBottomMenu == 3){
			displayMember();
		}
		
		// Closes the progress dialog opened in onAPIStartLoad.
		if(dialog != null)
			dialog.dismiss();
	}
	
	private void hideError(){
		networkError.setVisibility(View.GONE);
		// The hidden label is put back to its default text.
		txtError.setText("NETWORK ERROR");
	}
	
	private void showError(String message){
		networkError.setVisibility(View.VISIBLE);
		// Messages are shown in upper case, so "invalid pin" shows as INVALID PIN.
		txtError.setText(message.toUpperCase());
	}

	@Override
	public void onAPIFailedLoad(String error) {
		progresBarKu.setVisibility(View.GONE);
		// The error stays visible while each list tab is rebuilt from DataManager's stored JSON
		// and timestamp, so the last saved data still appears. On tab 3 only the error is shown
		// and the forms stay as they are.
		showError(error);
		
		if(posBottomMenu == 0){
			ParseUtils.parseNowPlaying(DataManager.getInstance().getNowPlayingJSON());
			scrollViewKu.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getNowPlayingJSONTime());
			gridViewku.setAdapter(nowPlayingAdapter);
			nowPlayingAdapter.notifyDataSetChanged();
			gridViewku.setVisibility(View.VISIBLE);
		}else if(posBottomMenu == 1){
			ParseUtils.parseCinema(DataManager.getInstance().getListCinemaJSON());
			scrollViewKu.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getListCinemaJSONTime());
			listViewKu.setAdapter(cinemaAdapter);
			cinemaAdapter.notifyDataSetChanged();
			listViewKu.setVisibility(View.VISIBLE);
		}else if(posBottomMenu == 2){
			ParseUtils.parseComingSoon(DataManager.getInstance().getComingSoonJSON());
			scrollViewKu.getLoadingLayoutProxy().setLastUpdatedLabel(DataManager.getInstance().getComingSoonJSONTime());
			gridViewku.setAdapter(comingSoonAdapter);
			comingSoonAdapter.notifyDataSetChanged();
			gridViewku.setVisibility(View.VISIBLE);

		}
		
		if(dialog != null)
			dialog.dismiss();
	}
	
	public static Intent createIntent(Context context) {
		return new Intent(context, HomeActivity.class);
	}
	
	public static Intent createIntentRelogin(Context context) {
		// Sets the static isReload flag when the intent is built, so displayMember resumes the
		// ticket purchase after the user logs in.
		Intent i = new Intent(context, HomeActivity.class);
		i.putExtra("relogin", true);
		BuyTicketActivity.isReload = true;
		return i;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Only tabs 0 to 2 are reloaded by pulling; on the M-TIX tab the pull just ends. Completing
		// the pull first leaves the progress dialog from the reload as the only indicator.
		scrollViewKu.onRefreshComplete();
		if(posBottomMenu <= 2){
			toggleBottomMenu();
		}
	}
}
