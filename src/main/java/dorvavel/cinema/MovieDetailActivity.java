/*
 * Shows one movie's details and a sliding Playing At list of cinemas, passing data through the
 * DataManager singleton. createIntent stores the movie there, onCreate reads it, and onStart
 * writes this screen's movie and list back so that returning from a later detail screen shows this
 * screen's own data. When the movie is missing, ApiLoad fetches it and the OnAPILoadedListener
 * callbacks read the results back from DataManager. showDetail and hideDetail swap the details
 * scroll view and the list with paired slide and fade animations, tracked by isDetailShow.
 * onDestroy clears the shared slots only if they still hold this screen's movie.
 */
package dorvavel.cinema;

import java.util.ArrayList;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dorvavel.cinema.adapter.PlayingAtAdapter;
import dorvavel.cinema.data.APIConstant;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.RecentUtils;
import dorvavel.cinema.utils.ViewUtilities;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MovieDetailActivity extends BaseUIActivityAnim implements OnAPILoadedListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView movieTitle;
	private TextView subTitle;
	private FrameLayout btnWatchTrailer;
	private FrameLayout btnPlayingAt;
	private FrameLayout btnBuyTicket;
	private FrameLayout btnShare;

	private ImageView movieThumb;

	private TextView movieDuration;
	private TextView movieGenre;
	private TextView movieDistributor;
	private TextView movieProducer;
	private TextView movieDirector;
	private TextView movieWriter;
	private TextView moviePlayer;
	private TextView movieSite;

	private TextView movieSynopsis;

	private TextView movieGenreText;
	private TextView movieDistributorText;
	private TextView movieProducerText;
	private TextView movieDirectorText;
	private TextView movieWriterText;
	private TextView moviePlayerText;
	private TextView movieSiteText;

	private TextView movieSynopsisText;

	private LinearLayout bgContainer;
	private LinearLayout garisContainer;

	private ScrollView movieConteiner;
	private FrameLayout detailContainer;
	private PullToRefreshListView listView;

	/**
	 * True while the Playing At panel is on screen; the back button and back key then return to
	 * the details instead of closing.
	 */
	private boolean isDetailShow = false;
	private PlayingAtAdapter adapter;
	/** This screen's own Playing At, put back in the shared list when it starts again. */
	private ArrayList<CinemaModel> listPlayingAt;

	private ProgressBar progress;

	private AQuery aq;

	/**
	 * Required; a null id finishes the screen in onCreate.
	 */
	private String movieID;
	/**
	 * Null until DataManager holds a movie or a load succeeds; onStart uses null to decide whether
	 * to call the API.
	 */
	private MovieModel movie;

	private ProgressDiialog dialog;

	/**
	 * Read from the intent, so each screen keeps its own. The isMtix overload always puts false.
	 */
	private boolean isComingSoon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_detail);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		movieTitle = (TextView) findViewById(R.id.movieTitle);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subtitle);
		bgContainer = (LinearLayout) findViewById(R.id.bgContainer);
		garisContainer = (LinearLayout) findViewById(R.id.garisContainer);
		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		progress = (ProgressBar) findViewById(R.id.progressBarTop);
		btnWatchTrailer = (FrameLayout) findViewById(R.id.btnWatchTrailer);
		btnPlayingAt = (FrameLayout) findViewById(R.id.btnPlayingAt);
		btnBuyTicket = (FrameLayout) findViewById(R.id.btnBuyTicket);
		btnShare = (FrameLayout) findViewById(R.id.btnShare);
		movieThumb = (ImageView) findViewById(R.id.movieThumb);
		movieDuration = (TextView) findViewById(R.id.movieDuration);
		movieGenre = (TextView) findViewById(R.id.movieGenre);
		movieDistributor = (TextView) findViewById(R.id.movieDistributor);
		movieProducer = (TextView) findViewById(R.id.movieProducer);
		movieDirector = (TextView) findViewById(R.id.movieDirector);
		movieWriter = (TextView) findViewById(R.id.movieWriter);
		moviePlayer = (TextView) findViewById(R.id.moviePlayer);
		movieSite = (TextView) findViewById(R.id.movieSite);

		movieSynopsis = (TextView) findViewById(R.id.movieSynopsis);

		movieGenreText = (TextView) findViewById(R.id.movieGenreText);
		movieDistributorText = (TextView) findViewById(R.id.movieDistributorText);
		movieProducerText = (TextView) findViewById(R.id.movieProducerText);
		movieDirectorText = (TextView) findViewById(R.id.movieDirectorText);
		movieWriterText = (TextView) findViewById(R.id.movieWriterText);
		moviePlayerText = (TextView) findViewById(R.id.moviePlayerText);
		movieSiteText = (TextView) findViewById(R.id.movieSiteText);

		movieSynopsisText = (TextView) findViewById(R.id.movieSynopsisText);

		movieConteiner = (ScrollView) findViewById(R.id.movieContainer);
		detailContainer = (FrameLayout) findViewById(R.id.detailContainer);
		detailContainer.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.listViewKu);
		adapter = new PlayingAtAdapter();
		listView.setAdapter(adapter);

		BitmapDrawable bg = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bgContainer.setBackgroundDrawable(bg);
		} else {
			bgContainer.setBackground(bg);
		}

		btnBack.setOnClickListener(this);
		btnPlayingAt.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		btnShare.setOnClickListener(this);
		btnWatchTrailer.setOnClickListener(this);
		btnBuyTicket.setOnClickListener(this);

		// Pull-to-refresh reloads the Playing At list; isDetailShow is set because the list can
		// only be pulled while its panel is visible.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isDetailShow = true;
				showPlayingAt();
			}
		});

		aq = new AQuery(this);

		// getExtras() is read without a null check, which works because both createIntent
		// overloads always put isMtix.
		boolean isMtix = getIntent().getExtras().getBoolean("isMtix");
		isComingSoon = getIntent().getBooleanExtra("isComing", false);
		if (isMtix) {
			btnBuyTicket.setVisibility(View.VISIBLE);
		} else {
			btnBuyTicket.setVisibility(View.GONE);
		}

		movieID = getIntent().getStringExtra("movie_id");
		// finish() only schedules the close, so the rest of onCreate still runs.
		if (movieID == null) {
			finish();
		} else {
			// The movie comes from the slot createIntent filled just before this screen started.
			movie = DataManager.getInstance().getMovieDetail();
		}

		// Thumbnail width is the view width minus 220dp, capped at 150dp. For example, on a 1080px
		// view at density 3, 1080 - 660 = 420px, which is below the 450px cap and so is kept; the
		// height follows the default image aspect ratio.
		int tempWidth = viewWidth - ViewUtilities.GetInstance().convertDPtoPX(220);
		if (tempWidth >= ViewUtilities.GetInstance().convertDPtoPX(150))
			tempWidth = ViewUtilities.GetInstance().convertDPtoPX(150);
		int tempHeight = tempWidth * APIConstant.DefaultHeightInt / APIConstant.DefaultWidthInt;
		movieThumb.getLayoutParams().width = tempWidth;
		movieThumb.getLayoutParams().height = tempHeight;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from a screen opened on top of this one.
		startFadeAnim();
		// A later detail screen put its own movie and Playing At there; this screen takes them back.
		DataManager.getInstance().setMovieDetail(movie);
		DataManager.getInstance().setListPlayingAt(listPlayingAt);

		// A null movie means createIntent was given none, so the details are fetched by id; the
		// results arrive in onAPISuccesLoad.
		if (movie == null) {
			ApiLoad.loadMovieDetail(MovieDetailActivity.this, this, movieID);
		} else {
			progress.setVisibility(View.GONE);
			viewwingMovie();
		}

	}

	/**
	 * Fills every view from movie and can run more than once, from onStart and from each
	 * successful load. A field of fewer than 3 characters counts as empty and hides both its value
	 * and its label.
	 */
	private void viewwingMovie() {
		if (movie != null) {
			int tempWidth = viewWidth - ViewUtilities.GetInstance().convertDPtoPX(220);
			if (tempWidth >= ViewUtilities.GetInstance().convertDPtoPX(150))
				tempWidth = ViewUtilities.GetInstance().convertDPtoPX(150);
			// The image request uses a fixed 4:3 height, computed in integer math: a width of 420
			// gives 420 * 4 / 3 = 560.
			int tempHeight = tempWidth * 4 / 3;
			String url = movie.getImage();
			// A URL of fewer than 10 characters is treated as absent. Otherwise the default width
			// and height parameters in the URL are replaced with the computed sizes, and AQuery
			// loads the image with memory and file caching, the progress bar showing while it
			// loads and the error image as fallback.
			if (url.length() >= 10) {
				url = url.replace("width=" + APIConstant.DefaultWidth, "width=" + tempWidth);
				url = url.replace("height=" + APIConstant.DefaultHeight, "height=" + tempHeight);
				aq.id(R.id.movieThumb).progress(R.id.progressBarKu).image(url, true, true, 0, R.drawable.img_error_image);
			} else {
				movieThumb.setImageResource(R.drawable.img_no_image);
			}
			ViewTreeObserver vto = garisContainer.getViewTreeObserver();
			// Measured sizes exist only after layout, so the decoration image and gradient are
			// sized to garisContainer's measured size on the first layout pass.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					ImageView img = (ImageView) findViewById(R.id.imageDramatisir);
					img.getLayoutParams().height = garisContainer.getMeasuredHeight();
					img.getLayoutParams().width = garisContainer.getMeasuredWidth();

					FrameLayout grad = (FrameLayout) findViewById(R.id.gradasiContainer);
					grad.getLayoutParams().height = garisContainer.getMeasuredHeight();

					// The listener removes itself so the resizing runs once per registration; the
					// method was renamed in API 16, hence the version branch.
					ViewTreeObserver obs = garisContainer.getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeOnGlobalLayoutListener(this);
					} else {
						obs.removeGlobalOnLayoutListener(this);
					}
				}
			});

			// The button is hidden first so that a rerun with a short trailer string also hides
			// it; strings of 5 or more characters count as a trailer.
			btnWatchTrailer.setVisibility(View.GONE);
			if (movie.getTrailer().length() >= 5) {
				btnWatchTrailer.setVisibility(View.VISIBLE);
			}

			movieTitle.setText(movie.getTitle().toUpperCase());
			subTitle.setText(movie.getTitle().toUpperCase());
			movieDuration.setText(movie.getDuration() + " Minutes");
			if (movie.getGenre().length() >= 3) {
				movieGenre.setText(movie.getGenre());
			} else {
				movieGenre.setVisibility(View.GONE);
				movieGenreText.setVisibility(View.GONE);
			}
			if (movie.getDistributor().length() >= 3) {
				// A comma means several names, so the label switches to plural; for example "A, B"
				// makes the label "DISTRIBUTORS :".
				if (movie.getDistributor().contains(",")) {
					movieDistributorText.setText("DISTRIBUTORS :");
				}
				movieDistributor.setText(movie.getDistributor());
			} else {
				movieDistributor.setVisibility(View.GONE);
				movieDistributorText.setVisibility(View.GONE);
			}

			if (movie.getProducer().length() >= 3) {
				if (movie.getProducer().contains(",")) {
					movieProducerText.setText("PRODUCERS :");
				}
				movieProducer.setText(movie.getProducer());
			} else {
				movieProducer.setVisibility(View.GONE);
				movieProducerText.setVisibility(View.GONE);
			}

			if (movie.getDirector().length() >= 3) {
				if (movie.getDirector().contains(",")) {
					movieDirectorText.setText("DIRECTORS :");
				}
				movieDirector.setText(movie.getDirector());
			} else {
				movieDirector.setVisibility(View.GONE);
				movieDirectorText.setVisibility(View.GONE);
			}

			if (movie.getWriter().length() >= 3) {
				if (movie.getWriter().contains(",")) {
					movieWriterText.setText("WRITERS :");
				}
				movieWriter.setText(movie.getWriter());
			} else {
				movieWriter.setVisibility(View.GONE);
				movieWriterText.setVisibility(View.GONE);
			}

			if (movie.getPlayer().length() >= 3) {
				moviePlayer.setText(movie.getPlayer());
			} else {
				moviePlayer.setVisibility(View.GONE);
				moviePlayerText.setVisibility(View.GONE);
			}

			if (movie.getSite().length() >= 3) {
				movieSite.setText(movie.getSite());
				// LinkMovementMethod makes the links that Linkify adds clickable inside the
				// TextView.
				movieSite.setMovementMethod(LinkMovementMethod.getInstance());
				Linkify.addLinks(movieSite, Linkify.ALL);
			} else {
				movieSite.setVisibility(View.GONE);
				movieSiteText.setVisibility(View.GONE);
			}

			if (movie.getSynopsis().length() >= 3) {
				movieSynopsis.setText(movie.getSynopsis());
			} else {
				movieSynopsis.setVisibility(View.GONE);
				movieSynopsisText.setVisibility(View.GONE);
			}

			// A coming-soon movie has no showings, so both ticket actions are hidden even when
			// isMtix showed Buy Ticket.
			if (isComingSoon) {
				btnPlayingAt.setVisibility(View.GONE);
				btnBuyTicket.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared DataManager slots this screen read from, so the next screen starts
		// without this movie's data. An earlier detail screen that took them back keeps them.
		if (DataManager.getInstance().getMovieDetail() == movie) {
			DataManager.getInstance().setMovieDetail(null);
			DataManager.getInstance().setListPlayingAt(null);
		}
	}

	@Override
	public void onClick(View v) {
		// With the list open, back returns to the details. Otherwise the root background is made
		// transparent before the finishing animation.
		if (v == btnBack) {
			if (isDetailShow) {
				hideDetail();
			} else {
				rootView.setBackgroundResource(R.color.Transparan);
				doFinishAnimRoot();
			}
		} else if (v == btnWatchTrailer) {
			RecentUtils.openVideo(context, movie.getTrailer());
		} else if (v == btnPlayingAt) {
			showDetail();
		} else if (v == btnBuyTicket) {
			startActivity(BuyTicketActivity.createIntent(context, movie));
		} else if (v == btnShare) {
			// Shares the title as subject and the synopsis as body through the system chooser.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, movie.getTitle());
			share.putExtra(Intent.EXTRA_TEXT, movie.getSynopsis());
			startActivity(Intent.createChooser(share, "Share Movie"));
		}

	}

	@Override
	public void onBackPressed() {
		// Same as the back button, except that the root background is left unchanged.
		if (isDetailShow) {
			hideDetail();
		} else {
			doFinishAnimRoot();
		}
	}

	/**
	 * Results come back through this activity's listener callbacks, the same ones the movie-detail
	 * load uses.
	 */
	private void showPlayingAt() {
		ApiLoad.loadPlayingAt(this, this, movie.getMovieID());
	}

	/**
	 * Slides the list panel in from the right over 500ms while it fades in over 800ms; the details
	 * slide out left and fade out, and are set to GONE only when their slide ends.
	 */
	private void showDetail() {
		title.setText("PLAYING AT");
		// Registered again here because hideDetail removes the listener.
		listView.setOnItemClickListener(this);
		rootView.setBackgroundResource(R.drawable.bg_gradasi);
		detailContainer.setVisibility(View.VISIBLE);
		isDetailShow = true;
		// Passing true to AnimationSet makes the slide and the fade share one interpolator.
		AnimationSet animDetail = new AnimationSet(true);
		TranslateAnimation animDetail1 = new TranslateAnimation(viewWidth, 0, 0, 0);
		animDetail1.setFillAfter(true);
		animDetail1.setDuration(500);
		AlphaAnimation animDetail2 = new AlphaAnimation(0, 1);
		animDetail2.setDuration(800);
		animDetail2.setFillAfter(true);
		animDetail.addAnimation(animDetail1);
		animDetail.addAnimation(animDetail2);

		AnimationSet animList = new AnimationSet(true);
		AlphaAnimation animList1 = new AlphaAnimation(1, 0);
		animList1.setDuration(800);
		animList1.setFillAfter(true);
		TranslateAnimation animList2 = new TranslateAnimation(0, viewWidth * -1, 0, 0);
		animList2.setFillAfter(true);
		animList2.setDuration(500);
		animList2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				movieConteiner.setVisibility(View.GONE);
			}
		});
		animList.addAnimation(animList1);
		animList.addAnimation(animList2);

		detailContainer.startAnimation(animDetail);
		movieConteiner.startAnimation(animList);

		// The list is fetched again each time the panel opens.
		showPlayingAt();
	}

	/**
	 * Mirrors showDetail. The list slides right and fades out, then goes GONE, while the details
	 * slide back in from the left; removing the item listener stops taps on the hidden list.
	 */
	private void hideDetail() {
		title.setText("MOVIE DETAIL");
		listView.setOnItemClickListener(null);
		rootView.setBackgroundResource(R.drawable.bg_gradasi);
		movieConteiner.setVisibility(View.VISIBLE);
		isDetailShow = false;
		AnimationSet animDetail = new AnimationSet(true);
		AlphaAnimation animDetail1 = new AlphaAnimation(1, 0);
		animDetail1.setDuration(800);
		animDetail1.setFillAfter(true);
		TranslateAnimation animDetail2 = new TranslateAnimation(0, viewWidth, 0, 0);
		animDetail2.setFillAfter(true);
		animDetail2.setDuration(500);
		animDetail2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				detailContainer.setVisibility(View.GONE);
			}
		});
		animDetail.addAnimation(animDetail1);
		animDetail.addAnimation(animDetail2);

		AnimationSet animList = new AnimationSet(true);
		TranslateAnimation animList1 = new TranslateAnimation(viewWidth * -1, 0, 0, 0);
		animList1.setFillAfter(true);
		animList1.setDuration(500);
		AlphaAnimation animList2 = new AlphaAnimation(0, 1);
		animList2.setDuration(800);
		animList2.setFillAfter(true);
		animList.addAnimation(animList1);
		animList.addAnimation(animList2);

		detailContainer.startAnimation(animDetail);
		movieConteiner.startAnimation(animList);
	}

	/**
	 * Stores the movie in DataManager before the screen starts, because onCreate reads it from
	 * there. Passing a null movie makes onStart load it by id. This overload never marks the movie
	 * as coming soon.
	 */
	public static Intent createIntent(Context context, String movie_id, MovieModel movie, boolean isMtix) {
		DataManager.getInstance().setMovieDetail(movie);
		Intent i = new Intent(context, MovieDetailActivity.class);
		i.putExtra("movie_id", movie_id);
		i.putExtra("isMtix", isMtix);
		i.putExtra("isComing", false);
		return i;
	}

	/**
	 * Stores the movie in DataManager before the screen starts, like the other overload. This one
	 * always hides Buy Ticket by putting isMtix as false.
	 */
	public static Intent createIntent(Context context, String movie_id, boolean isComing, MovieModel movie) {
		DataManager.getInstance().setMovieDetail(movie);
		Intent i = new Intent(context, MovieDetailActivity.class);
		i.putExtra("movie_id", movie_id);
		i.putExtra("isMtix", false);
		i.putExtra("isComing", isComing);
		return i;
	}

	@Override
	public void onAPIStartLoad() {

		progress.setVisibility(View.VISIBLE);

		// The context is checked before the blocking dialog is built; the top progress bar is
		// shown regardless.
		if (context != null) {
			dialog = new ProgressDiialog(context);
			dialog.show();
		}

	}

	/**
	 * Handles both the movie-detail load and the Playing At load, rereading both shared slots each
	 * time.
	 */
	@Override
	public void onAPISuccesLoad() {

		progress.setVisibility(View.GONE);
		movie = DataManager.getInstance().getMovieDetail();
		// The list is copied into a new ArrayList, so a later screen that replaces the shared list
		// does not change this screen's own copy.
		listPlayingAt = new ArrayList<CinemaModel>(DataManager.getInstance().getListPlayingAt());
		viewwingMovie();
		adapter.notifyDataSetChanged();
		// Stamps the refresh header with the current time and stops the pull-to-refresh spinner.
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(RecentUtils.getDateString());
		listView.onRefreshComplete();

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	public void onAPIFailedLoad(String error) {

		// Resets the same indicators as a success but leaves movie and listPlayingAt unchanged, so
		// the screen keeps its last data.
		progress.setVisibility(View.GONE);
		listView.onRefreshComplete();
		Toast.makeText(context, error.toUpperCase(), Toast.LENGTH_SHORT).show();

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// position is offset by one for the pull-to-refresh header row
		DataManager.getInstance().setCinemaDetail(DataManager.getInstance().getListPlayingAt().get(pos - 1));
		startActivity(TheaterDetailActivity.createIntent(Application.getInstance().getApplicationContext()));
	}

}
