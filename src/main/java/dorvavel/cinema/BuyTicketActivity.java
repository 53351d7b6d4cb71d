/*
 * Runs the ticket-buying flow for one movie: the user picks cinema, date, time, ticket count and
 * seats through picker screens, then confirms and pays. Picker results arrive in onActivityResult
 * and fill the param strings, and checkParams enforces the pick order before any booking request.
 * Every MtixManager request reports back to this activity's OnAPILoadedListener methods, which
 * tell the answers apart by paramSeat length and the isLoadBalance flag. A booking-choose answer
 * that passes the balance check opens a confirmation panel with a 30-second countdown, and Buy
 * sends the validation request whose success text produces the receipt. Static fields carry the
 * movie's show from createIntent into the new instance and are partly reset in onDestroy.
 */
package dorvavel.cinema;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorvavel.cinema.data.APIConstant;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.dialog.AlertDialog;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ViewUtilities;

/**
 * The activity is also the listener for its own MtixManager requests, so all three API callbacks
 * below serve several different requests in turn.
 */
@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BuyTicketActivity extends BaseUIActivityAnim implements
		OnAPILoadedListener {
	/**
	 * These five codes route each picker's result to its branch in onActivityResult and must stay
	 * distinct.
	 */
	public static int REQUEST_CODE_CINEMA = 11;
	public static int REQUEST_CODE_DATE = 12;
	public static int REQUEST_CODE_TIME = 13;
	public static int REQUEST_CODE_NUMBER_SEAT = 14;
	public static int REQUEST_CODE_SELECT_SEAT = 15;

	private ImageView movieThumb;
	private TextView movieTitle, userName, balance, city;
	private LinearLayout containerCinema, containerDate, containerNumberTicket,
			containerTime, containerRecomendedSeat, garisContainer;
	private FrameLayout btnCinema, btnDate, btnNumberTicket, btnTime,
			btnRecomendedSeat, btnSeat, btnContinue;
	private TextView txtCinema, txtDate, txtNumberTicket, txtTime,
			txtRecomendedSeat, txtSeat;
	private ScrollView scrollViewKu;

	/**
	 * A new progress dialog is created for each request in onAPIStartLoad and dismissed by
	 * whichever callback ends it.
	 */
	private ProgressDiialog dialog;
	private FrameLayout detailContainer;
	private TextView detailDesc, txtTimer;
	private FrameLayout btnBuy;

	private AQuery aq;

	// param
	public static MoviePlayingModel cinema;
	/**
	 * Static, read from DataManager in onStart and used for the movie ID in every booking request.
	 */
	private static MovieModel movie;
	/**
	 * Static so createIntent can set them before the activity exists; onDestroy sets paramTimeShow
	 * to null, not "".
	 */
	private static String paramTimeShow = "", paramStudioID = "";
	public static int tempPOS = 0, tempPOSI = 0;
	public static boolean isReload = false;

	/**
	 * Each param is "" until picked. paramSeat holds seats joined by ';', and a length of at most
	 * one ("" or ";") counts as no seat chosen.
	 */
	private String paramCinema = "", paramDateShow = "", paramNumberTicket = "",
			paramSeat = "";
	/**
	 * Marks that a booking-choose request is in flight, so its success answer runs the balance
	 * check.
	 */
	private boolean isLoadBalance = false;

	/**
	 * True while the confirmation panel is on screen; back then returns to the form instead of
	 * closing.
	 */
	private boolean isDetailShow = false;
	/**
	 * The 30-second confirmation countdown; cancelled before a new one starts, on hide, on buy and
	 * on destroy.
	 */
	private CountDownTimer timerKu;

	/**
	 * Buy clicks do nothing unless this is true, which happens between a countdown tick and its
	 * finish or cancel.
	 */
	private boolean isCountdownDone = false;

	/**
	 * Binds all views and click handlers, tiles the bottom background, sizes the thumbnail and
	 * starts the fade-in. A user who is not logged in gets the relogin dialog right away.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buy_ticket);

		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);

		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);

		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		garisContainer = (LinearLayout) findViewById(R.id.garisContainer);

		movieThumb = (ImageView) findViewById(R.id.movieThumb);
		movieTitle = (TextView) findViewById(R.id.movieTitle);
		city = (TextView) findViewById(R.id.city);

		userName = (TextView) findViewById(R.id.userName);
		balance = (TextView) findViewById(R.id.balance);
		btnContinue = (FrameLayout) findViewById(R.id.btnContinue);

		containerCinema = (LinearLayout) findViewById(R.id.containerCinema);
		btnCinema = (FrameLayout) findViewById(R.id.btnCinema);
		txtCinema = (TextView) findViewById(R.id.txtCinema);

		containerDate = (LinearLayout) findViewById(R.id.containerDate);
		btnDate = (FrameLayout) findViewById(R.id.btnDate);
		txtDate = (TextView) findViewById(R.id.txtDate);

		containerTime = (LinearLayout) findViewById(R.id.containerTime);
		btnTime = (FrameLayout) findViewById(R.id.btnTime);
		txtTime = (TextView) findViewById(R.id.txtTime);

		containerNumberTicket = (LinearLayout) findViewById(R.id.containerTicket);
		btnNumberTicket = (FrameLayout) findViewById(R.id.btnTicket);
		txtNumberTicket = (TextView) findViewById(R.id.txtTicket);

		btnRecomendedSeat = (FrameLayout) findViewById(R.id.btnRecomendedSeat);
		txtRecomendedSeat = (TextView) findViewById(R.id.txtRecomendedSeat);

		btnSeat = (FrameLayout) findViewById(R.id.btnSeat);
		txtSeat = (TextView) findViewById(R.id.txtSeat);

		scrollViewKu = (ScrollView) findViewById(R.id.scrollViewKu);

		detailContainer = (FrameLayout) findViewById(R.id.detailContainer);
		detailContainer.setVisibility(View.GONE);
		detailDesc = (TextView) findViewById(R.id.detailDesc);
		btnBuy = (FrameLayout) findViewById(R.id.btnBuy);
		txtTimer = (TextView) findViewById(R.id.txtCountdown);

		// listener
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		btnCinema.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		btnNumberTicket.setOnClickListener(this);
		btnSeat.setOnClickListener(this);
		btnRecomendedSeat.setOnClickListener(this);

		// The theater bitmap is repeated in both directions instead of stretched.
		BitmapDrawable bg = (BitmapDrawable) Application.getInstance()
				.getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// setBackgroundDrawable is used below Jelly Bean, since setBackground does not exist
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bottomContainer.setBackgroundDrawable(bg);
		} else {
			bottomContainer.setBackground(bg);
		}

		aq = new AQuery(this);

		// The thumbnail takes the width left after 220dp, capped at 150dp, with the height scaled
		// by the API's default aspect. For example, 400px left with 150dp equal to 300px gives a
		// 300px width.
		int tempWidth = (viewWidth - ViewUtilities.GetInstance()
				.convertDPtoPX(220));
		if (tempWidth >= ViewUtilities.GetInstance().convertDPtoPX(150)) {
			tempWidth = ViewUtilities.GetInstance().convertDPtoPX(150);
		}
		int tempHeight = tempWidth * APIConstant.DefaultHeightInt / APIConstant.DefaultWidthInt;

		movieThumb.getLayoutParams().width = tempWidth;
		movieThumb.getLayoutParams().height = tempHeight;

		startFadeAnim();

		// When the dialog is dismissed, the screen finishes and opens Home for relogin.
		if (!MtixManager.getInstance().getISLogin()) {
			showRelogin("PLEASE LOGIN FIRST");
		}
	}

	/**
	 * Runs each time the screen becomes visible again, including on return from the pickers. A
	 * missing movie in DataManager closes the screen before any field is read.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		
		movie = DataManager.getInstance().getMovieDetail();
		if (movie == null)
			finish();
		else {
			viewwingMovie();
		}
	}
	
	/**
	 * Switches to the confirmation panel and starts a fresh 30-second window in which Buy is
	 * accepted. Back is hidden, so leaving goes through onBackPressed, which calls hideDetail.
	 */
	private void showDetail() {
		btnBack.setVisibility(View.GONE);
		
		// Cancelling first keeps an earlier countdown's onFinish from closing the new panel.
		if (timerKu != null) {
			timerKu.cancel();
		}

		btnBuy.setEnabled(false);
		isCountdownDone = false;
		// Ticks every 1000 ms for 30000 ms in total; onFinish ends the window.
		timerKu = new CountDownTimer(30000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds are shown by integer division, so 12400 ms left reads as 12.
				txtTimer.setText("Wait " + millisUntilFinished / 1000
						+ " second for confirmation");
				// Buying stays blocked (isCountdownDone false) until the first tick arrives. Before
				// that point btnBuy is ignored even while enabled.
				btnBuy.setEnabled(true);
				isCountdownDone = true;
			}

			// On timeout the chosen seats are dropped, so the user must pick seats again before
			// another Continue.
			@Override
			public void onFinish() {
				txtTimer.setText("");
				btnBuy.setEnabled(false);
				isCountdownDone = false;
				hideDetail();
				AlertDialog dial = new AlertDialog(context,
						"CONFIRMATION TIMEOUT");
				txtSeat.setText("Select Seat");
				paramSeat = "";
				dial.show();
			}
		}.start();

		title.setText("CONFIRMATION BOOKING");
		rootView.setBackgroundResource(R.drawable.bg_gradasi);

		detailContainer.setVisibility(View.VISIBLE);
		isDetailShow = true;
		// Buy is enabled here, but clicks still depend on isCountdownDone.
		btnBuy.setEnabled(true);

		// The panel slides in from the right edge while fading in, and the form slides off to the
		// left while fading out. fillAfter keeps each view at its end position.
		AnimationSet animDetail = new AnimationSet(true);
		TranslateAnimation animDetail1 = new TranslateAnimation(viewWidth,
				0.0f, 0f, 0f);
		animDetail1.setFillAfter(true);
		animDetail1.setDuration(500);
		AlphaAnimation animDetail2 = new AlphaAnimation(0f, 1f);
		animDetail2.setDuration(800);
		animDetail2.setFillAfter(true);

		animDetail.addAnimation(animDetail1);
		animDetail.addAnimation(animDetail2);

		AnimationSet animList = new AnimationSet(true);
		AlphaAnimation animList1 = new AlphaAnimation(1f, 0f);
		animList1.setDuration(800);
		animList1.setFillAfter(true);
		TranslateAnimation animList2 = new TranslateAnimation(0.0f, viewWidth
				* (-1), 0f, 0f);
		animList2.setFillAfter(true);
		animList2.setDuration(500);
		// The form is hidden only once its slide-out ends, so it stays visible during the
		// animation.
		animList2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scrollViewKu.setVisibility(View.GONE);
			}
		});

		animList.addAnimation(animList1);
		animList.addAnimation(animList2);

		detailContainer.startAnimation(animDetail);
		scrollViewKu.startAnimation(animList);
	}

	/**
	 * Returns from the confirmation panel to the form, stopping the countdown and disabling Buy,
	 * in the reverse of showDetail's animation.
	 */
	private void hideDetail() {
		btnBack.setVisibility(View.VISIBLE);
		
		if (timerKu != null) {
			timerKu.cancel();
		}
		
		title.setText("BUY TICKET");
		rootView.setBackgroundResource(R.drawable.bg_gradasi);

		// The form is made visible before its slide-in starts, since showDetail left it GONE.
		scrollViewKu.setVisibility(View.VISIBLE);
		isDetailShow = false;
		btnBuy.setEnabled(false);

		AnimationSet animDetail = new AnimationSet(true);
		AlphaAnimation animDetail1 = new AlphaAnimation(1f, 0f);
		animDetail1.setDuration(800);
		animDetail1.setFillAfter(true);
		TranslateAnimation animDetail2 = new TranslateAnimation(0.0f,
				viewWidth, 0f, 0f);
		animDetail2.setFillAfter(true);
		animDetail2.setDuration(500);
		// The panel is set GONE after it has slid out to the right.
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
		TranslateAnimation animList1 = new TranslateAnimation(viewWidth * (-1),
				0.0f, 0f, 0f);
		animList1.setFillAfter(true);
		animList1.setDuration(500);
		AlphaAnimation animList2 = new AlphaAnimation(0f, 1f);
		animList2.setDuration(800);
		animList2.setFillAfter(true);

		animList.addAnimation(animList1);
		animList.addAnimation(animList2);

		detailContainer.startAnimation(animDetail);
		scrollViewKu.startAnimation(animList);
	}

	/**
	 * Fills the header from the stored movie and login data and, the first time, pre-fills cinema,
	 * date and time from the static show.
	 */
	private void viewwingMovie() {
		int tempWidth = (viewWidth - ViewUtilities.GetInstance()
				.convertDPtoPX(220));
		if (tempWidth >= ViewUtilities.GetInstance().convertDPtoPX(150)) {
			tempWidth = ViewUtilities.GetInstance().convertDPtoPX(150);
		}
		// The image request uses a 3:4 box; a width of 300 gives a height of 300 * 4 / 3 = 400.
		int tempHeight = tempWidth * (4) / 3;

		String url = movie.getImage();
		// A URL shorter than 10 characters is treated as no image and shows the placeholder.
		if (url.length() >= 10) {
			// The default width and height query values are swapped for the computed size so the
			// server returns a fitting image.
			url = url.replace("width=" + APIConstant.DefaultWidth, "width=" + tempWidth);
			url = url.replace("height=" + APIConstant.DefaultHeight, "height=" + tempHeight);
			// AQuery loads into movieThumb with the progress bar shown, caches in memory and on
			// file, and falls back to the error image.
			aq.id(R.id.movieThumb).progress(R.id.progressBarKu)
					.image(url, true, true, 0, R.drawable.img_error_image);
		} else {
			movieThumb.setImageResource(R.drawable.img_no_image);
		}

		// The line container's height is known only after layout, so a one-shot layout listener
		// copies it to the gradient. Each onStart adds a new listener.
		ViewTreeObserver vto = garisContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// match the gradient height to the measured line container
				FrameLayout grad = (FrameLayout) findViewById(R.id.gradasiContainer);
				grad.getLayoutParams().height = garisContainer
						.getMeasuredHeight();

				// The listener removes itself after the first pass, using the older method name
				// below Jelly Bean.
				ViewTreeObserver obs = garisContainer.getViewTreeObserver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});

		// Name and balance are filled only when logged in; onCreate has already raised the relogin
		// dialog otherwise.
		if (MtixManager.getInstance().getISLogin()) {
			userName.setText(MtixManager.getInstance().getName());
			balance.setText(MtixManager.getInstance().getBalance());
		}

		movieTitle.setText(movie.getTitle().toUpperCase());
		city.setText(DataManager.getInstance().getCurrentCityName()
				.toUpperCase());

		// The show a theater detail passed is applied once; later starts (back from the seat plan)
		// keep the choices made here.
		if (cinema != null && paramCinema.length() <= 0) {
			txtCinema.setText(cinema.getCinemaModel().getName());
			paramCinema = cinema.getCinemaModel().getCinemaID();

			txtDate.setText(cinema.getDateShow());
			paramDateShow = cinema.getDateShow();

			// onDestroy sets the static paramTimeShow to null, so it is checked before use.
			if (paramTimeShow != null) {
				txtTime.setText(paramTimeShow);
			}
		}
	}

	/**
	 * Handles every button. Pickers are guarded in the order cinema, date, time, ticket count;
	 * when a prerequisite is missing, an alert appears and its section shakes after dismissal.
	 */
	@Override
	public void onClick(View v) {

		// Back closes the confirmation panel if open; otherwise it clears the background and runs
		// the finish animation.
		if (v == btnBack) {
			if (isDetailShow)
				hideDetail();
			else {
				rootView.setBackgroundResource(R.color.Transparan);
				doFinishAnimRoot();
			}
		} else if (v == btnContinue) {
			// checkParams may start a recommended-seat request instead of returning true; that
			// path continues from onAPISuccesLoad.
			if (checkParams())
				doContinue();
		} else if (v == btnCinema) {
			startActivityForResult(SetListActivity.createIntent(context,
					SetListActivity.TYPE_SELECT.CINEMA),
					REQUEST_CODE_CINEMA);
		} else if (v == btnDate) {
			// The date list depends on the cinema, so it is passed to the picker.
			if (paramCinema.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT CINEMA FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerCinema.startAnimation(shake);
							}
						});
			} else {
				startActivityForResult(SetListActivity.createIntent(context,
						SetListActivity.TYPE_SELECT.DATE, paramCinema),
						REQUEST_CODE_DATE);
			}
		} else if (v == btnTime) {
			if (paramCinema.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT CINEMA FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerCinema.startAnimation(shake);
							}
						});
			} else if (paramDateShow.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT DATE SHOW FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerDate.startAnimation(shake);
							}
						});
			} else {
				startActivityForResult(SetListActivity.createIntent(context,
						SetListActivity.TYPE_SELECT.TIME, paramCinema,
						paramDateShow), REQUEST_CODE_TIME);
			}
		} else if (v == btnNumberTicket) {
			// The seat resets happen as soon as the picker opens, even if it is cancelled. ";"
			// keeps paramSeat at length one, which still reads as no seat.
			startActivityForResult(SetListActivity.createIntent(context,
					SetListActivity.TYPE_SELECT.NUMBER_TICKET, paramCinema),
					REQUEST_CODE_NUMBER_SEAT);
			paramSeat = ";";
			MtixManager.getInstance().setRecomendedSeat("");
			txtSeat.setText("Select Seat");
			SetSeatActivity.listSeat = new ArrayList<>();
			MtixManager.getInstance().setLayoutNull();
		} else if (v == btnSeat) {
			if (paramCinema.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT CINEMA FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerCinema.startAnimation(shake);
							}
						});
			} else if (paramDateShow.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT DATE SHOW FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerDate.startAnimation(shake);
							}
						});
			} else if (paramTimeShow.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT TIME SHOW FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerTime.startAnimation(shake);
							}
						});
			} else if (paramNumberTicket.length() <= 0) {
				AlertDialog alertDialog = new AlertDialog(context,
						"PLEASE SELECT NUMBER OF TICKET FIRST");
				alertDialog.show();
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								containerNumberTicket.startAnimation(shake);
							}
						});
			} else {
				// Split on ';' with surrounding spaces trimmed, so "A1; A2" gives [A1, A2] and ";"
				// gives an empty list. Existing seats are passed so the seat plan can show them.
				txtSeat.setText("Select Seat");
				List<String> listSeat = new ArrayList<String>();

				if (paramSeat.length() >= 1) {

					listSeat = Arrays.asList(paramSeat.split("\\s*;\\s*"));

					startActivityForResult(SetSeatActivity.createIntent(
							context, paramCinema, paramDateShow, paramStudioID,
							paramNumberTicket, paramTimeShow, listSeat),
							REQUEST_CODE_SELECT_SEAT);
				} else {

					startActivityForResult(SetSeatActivity.createIntent(
							context, paramCinema, paramDateShow, paramStudioID,
							paramNumberTicket, paramTimeShow, listSeat),
							REQUEST_CODE_SELECT_SEAT);

				}

			}
		} else if (v == btnRecomendedSeat) {
			// Clearing paramSeat before the request makes onAPISuccesLoad adopt the recommendation
			// instead of running the balance check.
			if (checkParams()) {
				paramSeat = "";
				MtixManager
						.getInstance()
						.loadRecomendedSeat(this, this, paramCinema,
								movie.getMovieID(), paramDateShow, paramStudioID,
								paramNumberTicket, paramTimeShow);
			}
		} else if (v == btnBuy) {
			// Cancelling after doBuy stops the countdown from resetting seats while validation is
			// in flight.
			if (isCountdownDone) {
				doBuy();
				timerKu.cancel();
			}
		}
	}

	/**
	 * The device back button behaves like the on-screen Back, including while that button is
	 * hidden during confirmation.
	 */
	@Override
	public void onBackPressed() {
		if (isDetailShow)
			hideDetail();
		else {
			rootView.setBackgroundResource(R.color.Transparan);
			doFinishAnimRoot();
		}
	}

	/**
	 * Checks the picks in order, focusing and shaking the first empty section. When all are set
	 * but no seat is chosen, it requests recommended seats and returns false, so calling it can
	 * start a network request.
	 */
	private boolean checkParams() {
		boolean valid = true;
		if (paramCinema.length() <= 0) {
			containerCinema.requestFocus();
			containerCinema.startAnimation(shake);
			valid = false;
		} else if (paramDateShow.length() <= 0) {
			containerDate.requestFocus();
			containerDate.startAnimation(shake);
			valid = false;
		} else if (paramTimeShow.length() <= 0) {
			containerTime.requestFocus();
			containerTime.startAnimation(shake);
			valid = false;
		} else if (paramNumberTicket.length() <= 0) {
			containerNumberTicket.requestFocus();
			containerNumberTicket.startAnimation(shake);
			valid = false;
		} else if (paramSeat.length() <= 1) {
			MtixManager
					.getInstance()
					.loadRecomendedSeat(this, this, paramCinema,
							movie.getMovieID(), paramDateShow, paramStudioID,
							paramNumberTicket, paramTimeShow);
			valid = false;
		}

		return valid;
	}

	/**
	 * The flag is set before the request so its success callback knows to check the balance.
	 */
	private void doContinue() {
		isLoadBalance = true;

		MtixManager.getInstance().loadBookingChose(this, this, paramCinema,
				movie.getMovieID(), paramDateShow, paramStudioID, paramSeat,
				paramNumberTicket, paramTimeShow);
	}

	/**
	 * The answer to this request arrives in onAPIFailedLoad as a message; success carries the
	 * "SUCCESS VALIDATION BOOKING " prefix.
	 */
	private void doBuy() {
		MtixManager.getInstance().loadValidationBooking(this, this,
				paramCinema, movie.getMovieID(), paramDateShow, paramStudioID,
				paramSeat, paramNumberTicket, paramTimeShow);
	}

	/**
	 * Loads the movies playing at the chosen cinema so the static cinema, which supplies prices,
	 * matches the new choice.
	 */
	private void getCinemaPrice() {
		CinemaModel cinemaTemp = new CinemaModel(paramCinema, txtCinema.getText().toString(), "2", "", "", "");
		// Every entry is scanned, and the last one with a matching ID wins. When nothing matches
		// (Home's Theater tab not loaded), the cinema as picked here is loaded.
		for (int i = 0; i < DataManager.getInstance().getListCinema().size(); i++) {
			if (DataManager.getInstance().getListCinema().get(i).getCinemaID()
					.equals(paramCinema)) {
				cinemaTemp = DataManager.getInstance().getListCinema().get(i);
			}
		}

		if (cinemaTemp != null) {
			ApiLoad.loadListMovieByCinema(this, new OnAPILoadedListener() {

				@Override
				public void onAPIStartLoad() {
				}

				@Override
				public void onAPISuccesLoad() {
					// The playing entry of this movie at the chosen cinema replaces the static cinema.
					// When nothing matches, the previous value is kept.
					for (int i = 0; i < DataManager.getInstance()
							.getListMoviePlaying().size(); i++) {
						if (DataManager.getInstance().getListMoviePlaying()
								.get(i).getCinemaModel().getCinemaID()
								.equals(paramCinema) && DataManager.getInstance()
								.getListMoviePlaying().get(i).getMovieID()
								.equals(movie.getMovieID())) {
							cinema = DataManager.getInstance()
									.getListMoviePlaying().get(i);
						}
					}
				}

				@Override
				public void onAPIFailedLoad(String error) {
				}
			}, cinemaTemp);
		}
	}

	/**
	 * Stores each picker's display text and value. Keys are "name" and "value1", the time picker
	 * adds "value2" for the studio, and the seat plan returns "value".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CINEMA) {
				txtCinema.setText(data.getStringExtra("name"));
				paramCinema = data.getStringExtra("value1");

				// A new cinema invalidates the date, time, studio and seats, but the ticket count
				// is kept.
				paramDateShow = "";
				paramSeat = "";
				paramStudioID = "";
				paramTimeShow = "";

				txtDate.setText("Date Show");
				txtTime.setText("Time Show");
				txtSeat.setText("Select Seat");

				getCinemaPrice();
			} else if (requestCode == REQUEST_CODE_DATE) {
				txtDate.setText(data.getStringExtra("name"));
				paramDateShow = data.getStringExtra("value1");
			} else if (requestCode == REQUEST_CODE_TIME) {
				txtTime.setText(data.getStringExtra("name"));
				paramTimeShow = data.getStringExtra("value1");
				paramStudioID = data.getStringExtra("value2");
			} else if (requestCode == REQUEST_CODE_NUMBER_SEAT) {
				// A new ticket count clears chosen seats and the stored layout, as the old seat
				// set may not fit it.
				txtNumberTicket.setText(data.getStringExtra("name"));
				paramNumberTicket = data.getStringExtra("value1");
				paramSeat = "";
				MtixManager.getInstance().setLayoutNull();
				txtSeat.setText("Select Seat");
			} else if (requestCode == REQUEST_CODE_SELECT_SEAT) {
				if (resultCode == RESULT_OK) {
					paramSeat = data.getStringExtra("value");
					txtSeat.setText(data.getStringExtra("value"));

					List<String> listSeat = new ArrayList<String>();

					if (paramSeat.length() >= 1) {
						listSeat = Arrays.asList(paramSeat
								.split("\\s*;\\s*"));
						// The ticket count follows the seats picked; "A1;A2;A3" gives 3.
						paramNumberTicket = "" + listSeat.size();
						txtNumberTicket.setText(paramNumberTicket);

						// With seats returned, the flow goes straight on to the booking-choose
						// request without another Continue tap.
						if (checkParams())
							doContinue();
					} else {
						txtSeat.setText("Select Seat");
					}
				}
			}
		}
	}

	/**
	 * The static fields outlive this instance, so the show and time are cleared to keep the next
	 * launch from inheriting them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A running confirmation countdown ends with the screen, so it cannot touch its views.
		if (timerKu != null) {
			timerKu.cancel();
		}

		// Clearing cinema means a launch through the movie-only createIntent starts with no
		// pre-filled show.
		cinema = null;
		paramTimeShow = null;
		paramSeat = "";
		isLoadBalance = false;
		MtixManager.getInstance().setRecomendedSeat("");
	}

	/**
	 * Stores the movie in DataManager, where onStart reads it; no show is pre-selected.
	 */
	public static Intent createIntent(Context context, MovieModel movie) {
		tempPOS = -1;
		DataManager.getInstance().setMovieDetail(movie);
		return new Intent(context, BuyTicketActivity.class);
	}

	/**
	 * Sets the static show, studio and time before the Intent is started, so viewwingMovie can
	 * pre-fill them.
	 */
	public static Intent createIntent(Context context, MovieModel movie,
			MoviePlayingModel cinemaNya, String timeShow, String studioID) {

		BuyTicketActivity.cinema = cinemaNya;
		BuyTicketActivity.paramStudioID = studioID;

		// A null timeShow leaves the previous static time in place.
		if (timeShow != null)
			BuyTicketActivity.paramTimeShow = timeShow;

		DataManager.getInstance().setMovieDetail(movie);
		return new Intent(context, BuyTicketActivity.class);
	}

	/**
	 * The context check keeps a callback from building a dialog without a context.
	 */
	@Override
	public void onAPIStartLoad() {
		if (context != null) {
			dialog = new ProgressDiialog(context);
			dialog.show();
		}
	}

	/**
	 * Shared success callback for the recommended-seat and booking-choose requests; which one
	 * answered is read from paramSeat and isLoadBalance.
	 */
	@Override
	public void onAPISuccesLoad() {
		Log.i("TicketLog", "SUCCESS" + paramSeat.length()
				+ MtixManager.getInstance().getRecomendedSeat());

		if (dialog != null) {
			dialog.dismiss();
		}

		// A seat string of at most one character ("" or ";") means no seat is chosen yet. In that
		// case the response came from loadRecomendedSeat. The recommended seats are adopted, and
		// checkParams then moves on to doContinue. An empty recommendation (no seats to offer) stops
		// here, as checkParams would only ask for it again.
		if (paramSeat.length() <= 1) {
			paramSeat = MtixManager.getInstance().getRecomendedSeat();
			txtSeat.setText(paramSeat);

			if (paramSeat.length() > 1 && checkParams())
				doContinue();
		} else if (isLoadBalance) {
			// isLoadBalance is set only by doContinue, whose booking-choose request answers in a
			// later call. So this branch runs only on that answer, with the balance it gave, and
			// the flag is cleared first so it runs once per request.
			isLoadBalance = false;
			String balanceS = MtixManager.getInstance().getBalance();
			Log.i("TicketLog", "Number of Ticket : "
					+ paramNumberTicket);
			int totalBoughtInt = 0;
			// Without a cinema price the total stays 0, so the check passes unless the balance is
			// negative.
			if (cinema != null && cinema.getCinemaPrice() != null)
				totalBoughtInt = cinema
						.getCinemaPriceTotalInt(Integer
								.parseInt(paramNumberTicket));
			int balanceInt = MtixManager.getInstance().getBalanceInt();

			balance.setText(balanceS);

			// For example, a total of 150000 against a balance of 100000 stops here with the
			// balance shown.
			if (totalBoughtInt > balanceInt) {
				AlertDialog dial = new AlertDialog(
						context,
						"NOT ENOUGHT BALANCE, YOUR BALANCE IS : "
								+ balanceS);
				dial.show();
			} else {
				validAndShowConfirm();
			}
		}
	}

	/**
	 * Starts the confirmation window, then fills the panel with the booking summary as HTML.
	 * paramNumberTicket must be numeric for parseInt.
	 */
	private void validAndShowConfirm() {
		showDetail();
		String totalBought = "";
		String bought = "";
		if (cinema != null) {
			totalBought = cinema.getCinemaPriceTotal(Integer
					.parseInt(paramNumberTicket));
			bought = cinema.getCinemaPrice();
		}

		// Price and total are empty when no cinema price source is set.
		String result = "<b>Seat : </b><font color=#f9e4ad>"
				+ paramSeat
				+ "<br></font><b>City : </b><font color=#f9e4ad>"
				+ DataManager.getInstance().getCurrentCityName()
				+ "<br></font><b>Movie : </b><font color=#f9e4ad>"
				+ movie.getTitle() + "<br></font><b>Cinema : </b><font color=#f9e4ad>"
				+ paramCinema + "<br></font><b>Studio : </b><font color=#f9e4ad>"
				+ paramStudioID + "<br></font><b>Date : </b><font color=#f9e4ad>"
				+ paramDateShow + "<br></font><b>Time : </b><font color=#f9e4ad>"
				+ paramTimeShow + "<br></font><b>Price : </b><font color=#f9e4ad>"
				+ bought
				+ "<br></font><b>Surcharge : </b><font color=#f9e4ad>Rp. 0,00<br></font><b>Tickets : </b><font color=#f9e4ad>"
				+ paramNumberTicket
				+ "<br></font><b>Total Price : </b><font color=#f9e4ad>"
				+ totalBought + "<br></font>";

		detailDesc.setText(Html.fromHtml(result));
	}

	/**
	 * The dialog cannot be dismissed by an outside touch; dismissing it closes this screen and
	 * opens Home in relogin mode.
	 */
	private void showRelogin(String message) {
		AlertDialog dialog = new AlertDialog(context, message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				doFinishAnimRoot();

				// relogin
				context.startActivity(HomeActivity
						.createIntentRelogin(context));
			}
		});
		dialog.show();
	}

	/**
	 * Receives real errors and also the booking validation result, which comes as a message
	 * starting with the success prefix.
	 */
	@Override
	public void onAPIFailedLoad(String error) {
		// Cleared so a later success callback is not taken as the booking-choose answer.
		isLoadBalance = false;

		if (dialog != null) {
			dialog.dismiss();
		}
		
		// "RE-LOGIN" marks an expired session, answered with the relogin dialog.
		if (error.equals("RE-LOGIN")) {
			showRelogin("Your login session is not valid, please login again.");
		} else if (error.startsWith("SUCCESS VALIDATION BOOKING ")) {

			// Any other message, however long, is an error and goes to the toast below. The text
			// after the prefix becomes the receipt headline; for "SUCCESS VALIDATION BOOKING X"
			// that is "X".
			if (error.substring(0,
					"SUCCESS VALIDATION BOOKING ".length()).equals(
					"SUCCESS VALIDATION BOOKING ")) {
				String result = "<b>City : </b><font color=#f9e4ad>"
						+ DataManager.getInstance().getCurrentCityName()
						+ "<br></font><b>Movie : </b><font color=#f9e4ad>"
						+ movie.getTitle()
						+ "<br></font><b>Cinema : </b><font color=#f9e4ad>"
						+ paramCinema
						+ "<br></font><b>Studio : </b><font color=#f9e4ad>"
						+ paramStudioID
						+ "<br></font><b>Date : </b><font color=#f9e4ad>"
						+ paramDateShow
						+ "<br></font><b>Time : </b><font color=#f9e4ad>"
						+ paramTimeShow
						+ "<br></font><b>Price : </b><font color=#f9e4ad>"
						+ (cinema != null ? cinema.getCinemaPrice() : "")
						+ "<br></font><b>Surcharge : </b><font color=#f9e4ad>Rp. 0,00<br></font><b>Tickets : </b><font color=#f9e4ad>"
						+ paramNumberTicket
						+ "<br></font><b>Seat : </b><font color=#f9e4ad>"
						+ paramSeat
						+ "<br></font><b>Total Price : </b><font color=#f9e4ad>"
						+ (cinema != null ? cinema.getCinemaPriceTotal(Integer
								.parseInt(paramNumberTicket)) : "") + "<br></font>";

				// The receipt puts the text after the prefix in bold yellow above the booking
				// details.
				AlertDialog dial = new AlertDialog(context,
						"<b><font color=#ffd905>"
								+ error.substring(
										"SUCCESS VALIDATION BOOKING "
												.length(), error.length()) + "</b></font>"
								+ "<br><br>" + result, true);
				dial.show();
				// Closing the receipt closes the purchase screen.
				dial.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						doFinishAnimRoot();
					}
				});
			}
		} else {
			// Remaining errors are shown in a short toast in upper case, and the form stays as it
			// was.
			Toast.makeText(context, error.toUpperCase(), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
