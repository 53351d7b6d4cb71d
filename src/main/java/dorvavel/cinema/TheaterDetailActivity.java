/*
 * Shows one cinema, the one DataManager holds as the selected cinema detail, and lists the movies
 * playing there through ApiLoad. A slide-up menu offers sharing the schedule, opening the location
 * in a map app, and adding or removing the cinema as a favorite. onCreate binds the views and
 * closes the screen when no cinema is selected. onStart fills the texts and starts the load, whose
 * callbacks refresh the adapter and close the progress dialog. The favorite label text also serves
 * as the favorite state that onClick reads.
 */
package dorvavel.cinema;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dorvavel.cinema.adapter.MoviePlayingAdapter;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.CinemaFavManager;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.dialog.ConfirmDialog;
import dorvavel.cinema.dialog.OnConfirmDialog;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.widget.ListViewKu;

/**
 * Upper-casing cinema names uses the default locale throughout, so that lint check is silenced for
 * the class.
 */
@SuppressLint("DefaultLocale") @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TheaterDetailActivity extends BaseUIActivityAnim implements
		OnAPILoadedListener,AdapterView.OnItemClickListener{

	
	//main
	private TextView txtTheaterName,txtTheaterAddress;
	private ListViewKu listView;
	private ScrollView scrollViewKu;
	private MoviePlayingAdapter adapter;
	private CinemaModel cinema;
	private FrameLayout btnMenu;
	
	//--menu
	private FrameLayout menuContainer;
	private FrameLayout btnFacebook,btnViewMap,btnFavorite;
	private TextView txtFavorite;
	
	
	/**
	 * Created anew in onAPIStartLoad for each load; it stays null until a load starts, which is
	 * why every dismiss checks for null.
	 */
	private ProgressDiialog dialog;
	
	
	
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theater_detail);
		// TheaterNearActivity stores the chosen cinema here before starting this screen; with none
		// stored the screen finishes at once, and the return keeps the view code below from
		// running with a null cinema.
		cinema = DataManager.getInstance().getCinemaDetail();
		if(cinema == null){
			finish();
			return;
		}

		// These fields are declared in the base class and must be assigned here for it to use.
		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);

		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		
		txtTheaterName = (TextView) findViewById(R.id.txtTheaterName);
		txtTheaterAddress = (TextView) findViewById(R.id.txtTheaterAddress);
		listView = (ListViewKu) findViewById(R.id.listViewKu);
		scrollViewKu = (ScrollView) findViewById(R.id.scrollViewKu);
		btnMenu = (FrameLayout) findViewById(R.id.btnMenu);
		menuContainer = (FrameLayout) findViewById(R.id.menuContainer);
		btnFacebook = (FrameLayout) findViewById(R.id.btnFacebook);
		btnViewMap = (FrameLayout) findViewById(R.id.btnViewMap);
		btnFavorite = (FrameLayout) findViewById(R.id.btnFavorite);
		txtFavorite = (TextView) findViewById(R.id.txtFavorite);

		
		
		
		// The cinema's isMTix flag is given to the adapter and is also passed on to
		// MovieDetailActivity in onItemClick.
		adapter = new MoviePlayingAdapter(this, cinema.isMTix());
		listView.setAdapter(adapter);

		// All clicks arrive in onClick; btnBack has no branch there, so only super.onClick acts on
		// it.
		btnMenu.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnViewMap.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		BitmapDrawable bg = (BitmapDrawable) Application
				.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// setBackground exists only from Jelly Bean, so older versions fall back to
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bottomContainer.setBackgroundDrawable(bg);
		}else{
			bottomContainer.setBackground(bg);
		}	
	}
	
	/**
	 * This runs each time the screen becomes visible again, so the label refresh and the movie
	 * load repeat after returning from another screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		startFadeAnim();
		viewwingCinema();
	}
	
	private void viewwingCinema(){

		showFavoriteLabel();
		title.setText(cinema.getName().toUpperCase());
		txtTheaterName.setText(cinema.getName());
		txtTheaterAddress.setText(cinema.getAddress());
		// The activity is the listener, so the load reports back through the onAPI callbacks at
		// the end of this class.
		ApiLoad.loadListMovieByCinema(this, this, cinema);

		// Any touch on the scroll area closes an open menu; returning false lets the scroll still
		// handle the touch.
		scrollViewKu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(menuContainer.getVisibility() == View.VISIBLE){
					hideMenu();
				}
				return false;
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared movie list is emptied so a later screen does not show this cinema's movies.
		DataManager.getInstance().clearListMoviePlaying();
	}
	
	/**
	 * Sets the label from the favorites store, matching by cinema ID. The label text is also the
	 * state that onClick reads, so both strings here must stay identical to the one compared there.
	 */
	private void showFavoriteLabel(){
		ArrayList<CinemaModel> list = CinemaFavManager.getInstance().getAllCinemaFav();
		txtFavorite.setText("ADD TO FAVORITE");
		
		// There is no break, but any match sets the remove label; an empty favorites list keeps
		// the add label.
		for(int i=0;i < list.size(); i++){
			if(cinema.getCinemaID().equals(list.get(i).getCinemaID())){
				txtFavorite.setText("REMOVE FROM FAVORITE");
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if(v == btnViewMap){	
			hideMenu();
			openLocation();
		}else if(v == btnFavorite){
			// This branch is chosen by the label text, so it must equal the string set in
			// showFavoriteLabel.
			if(txtFavorite.getText().equals("ADD TO FAVORITE")){
				ConfirmDialog dialog = new ConfirmDialog(context, new OnConfirmDialog() {			
					@Override
					public void isConfirmed(boolean isConfirm) {
						if(isConfirm){
							CinemaFavManager.getInstance().addFavorite(cinema);
							// The label is refreshed inside the callback because the store changes
							// only after the user confirms.
							showFavoriteLabel();
						}
					}
				}, "ADD "+cinema.getName().toUpperCase()+" TO FAVORITE");
				// A tap outside does not close the dialog, so the user has to answer it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				hideMenu();

			}else{
				ConfirmDialog dialog = new ConfirmDialog(context, new OnConfirmDialog() {			
					@Override
					public void isConfirmed(boolean isConfirm) {
						if(isConfirm){
							CinemaFavManager.getInstance().removeFavorite(cinema);
							showFavoriteLabel();
						}
					}
				}, "ARE YOU SURE TO REMOVE "+cinema.getName().toUpperCase() +" FROM FAVORITE");
				
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				hideMenu();	
			}
			// show() does not wait for an answer, so this runs at once and only restates the label
			// from the unchanged store.
			showFavoriteLabel();
		}else if(v == btnMenu){
			toggleMenu();
		}else if(v == btnFacebook){
			// Builds the schedule text; a title X with times t1 and t2 adds "\nX : \n - t1\n -
			// t2\n". With an empty list the shared text holds only the name and address.
			StringBuilder jadwal = new StringBuilder();
			ArrayList<MoviePlayingModel> list = DataManager.getInstance().getListMoviePlaying();
			for(int j=0; j<list.size(); j++){
				jadwal.append("\n" + list.get(j).getTitle() +" : \n");
				for(int i=0; i<list.get(j).getListTime().size(); i++){
					jadwal.append(" - " + list.get(j).getListTime().get(i) + "\n");
				}
			}

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, cinema.getName().toUpperCase());
			i.putExtra(Intent.EXTRA_TEXT, cinema.getName().toUpperCase()+"\n "+ cinema.getAddress() +"\n"+ jadwal);
			startActivity(Intent.createChooser(i, "Share"));
			
		}
	}
	
	private void toggleMenu(){
		if(menuContainer.getVisibility() == View.VISIBLE){
			hideMenu();
		}else {
			showMenu();
		}
	}

	private void openLocation() {
		
		 // The coordinates appear twice, as the geo point and again in the q parameter.
		 String geoUri = "geo:" +cinema.getLatitude() + "," + cinema.getLongitude() 
		           + "?z=19&vpsrc=1&t=m&ie=UTF8&msa=0&q="
		           +cinema.getLatitude() + "," + cinema.getLongitude();
		    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
		            Uri.parse(geoUri));
		    startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The movie comes from the row's view holder, but its ID comes from the shared list at
		// pos, so the list order must match the adapter rows.
		MovieModel movie = ((MoviePlayingAdapter.ViewHolder) view.getTag()).getMovie();
		if(movie != null){
			startActivity(MovieDetailActivity.createIntent(context, DataManager.getInstance().getListMoviePlaying().get(pos).getMovieID(), movie, cinema.isMTix()));
		}
	}

	/**
	 * create intent
	 * @param context context used to build the intent
	 * @return intent that opens this screen
	 */
	public static Intent createIntent(Context context){
		return new Intent(context, TheaterDetailActivity.class);
	}

	
	//menu
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are consumed on key down so that onKeyUp alone acts on them.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
		}else{
			handled = super.onKeyUp(keyCode, event);
	    }
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		
		// When the menu is open, Back closes it first; a second Back then runs the closing
		// animation of the base class.
		if(menuContainer.getVisibility() == View.VISIBLE){
			hideMenu();
		}else{
			doFinishAnimRoot();
		}
	}

	private void showMenu(){
		showFavoriteLabel();
		// The menu starts viewHeight below its place and slides up; it is made visible when the
		// animation starts so it can be seen while moving.
		TranslateAnimation animshowMenu = new TranslateAnimation(0, 0, viewHeight, 0);
		animshowMenu.setDuration(300);
		animshowMenu.setInterpolator(new AccelerateInterpolator());
		animshowMenu.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				menuContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuContainer.setVisibility(View.VISIBLE);
			}
		});
		menuContainer.startAnimation(animshowMenu);
	}
	
	private void hideMenu(){
		// The menu becomes GONE only when the slide ends. Until then toggleMenu and onBackPressed
		// still treat it as visible and start another hide.
		TranslateAnimation animHideMenu= new TranslateAnimation(0, 0, 0, viewHeight);
		animHideMenu.setDuration(300);
		animHideMenu.setInterpolator(new AccelerateInterpolator());
		animHideMenu.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuContainer.setVisibility(View.GONE);
			}
		});
		menuContainer.startAnimation(animHideMenu);
	}

	@Override
	public void onAPIStartLoad() {
		// No dialog is created while context is null, which is why the later dismiss calls check
		// for null.
		if(context != null){
    		dialog = new ProgressDiialog(context);
    		dialog.show();
    	}
	}

	@Override
	public void onAPISuccesLoad() {
		// The adapter redraws its rows from the data the load stored.
		adapter.notifyDataSetChanged();
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	public void onAPIFailedLoad(String error) {
		// The error text is not shown; the user only sees this fixed message.
		Toast.makeText(context, "NETWORK ERROR", Toast.LENGTH_SHORT).show();
		if(dialog != null){
			dialog.dismiss();
		}		
	}

}
