/*
 * Shows the seat grid for one showing and lets the user pick seats, returning the picks as the
 * "value" extra of the activity result. createIntent puts the showing parameters and any earlier
 * picks into static fields before launch, and onStart asks MtixManager to load the layout with
 * this activity as listener. The load callbacks show or dismiss a progress dialog and then call
 * resettingSeatContainer, which rebuilds the whole grid from MtixManager.getLayout() and listSeat.
 * Each seat tap edits listSeat and rebuilds the grid again. Leaving plays an exit animation, then
 * sets the result and finishes; onDestroy clears the shared selection.
 */
package dorvavel.cinema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.data.model.LayoutModel;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.dialog.AlertDialog;
import dorvavel.cinema.dialog.ConfirmDialog;
import dorvavel.cinema.dialog.OnConfirmDialog;
import dorvavel.cinema.dialog.ProgressDiialog;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ViewUtilities;

@SuppressLint("DefaultLocale")
public class SetSeatActivity extends BaseUIActivityAnim implements
		View.OnClickListener, OnAPILoadedListener {

	private LinearLayout seatContainer;
	/**
	 * Static and filled only by createIntent; onStart passes them to MtixManager. numberOfTicket
	 * is held as a decimal string, parsed in addToList and raised by one there when the user
	 * confirms going over the limit.
	 */
	private static String cinemaID, dateShow, studioID, numberOfTicket,
			timeShow;

	/**
	 * Seat codes (the getSeatBuy strings) chosen so far. createIntent must run before the activity
	 * starts, because listSeat and movie are dereferenced here without null checks.
	 */
	public static ArrayList<String> listSeat;
	/**
	 * Rebuilt from listSeat when the exit animation ends, to become the result string.
	 */
	private String paramSeat = "";

	private static MovieModel movie;
	private TextView txtNumber;

	private FrameLayout btnOk;
	/**
	 * Replaced by a new dialog at each load start and dismissed in the success or failure
	 * callback.
	 */
	private ProgressDiialog dialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_seat);

		rootView = (FrameLayout) findViewById(R.id.rootView);
		FontUtils.setRobotoFont(context, rootView);
		topContainer = (FrameLayout) findViewById(R.id.topContainer);
		btnBack = (FrameLayout) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.title);
		bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);
		seatContainer = (LinearLayout) findViewById(R.id.seatContainer);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
		btnOk = (FrameLayout) findViewById(R.id.btnOk);

		FontUtils.setRobotoFont(context, rootView);
		btnBack.setOnClickListener(this);

		// The drawable is tiled in both directions; setBackground exists only from API 16, so
		// older versions take setBackgroundDrawable.
		BitmapDrawable bg = (BitmapDrawable) Application.getInstance()
				.getResources().getDrawable(R.drawable.img_bg_item_theater);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bottomContainer.setBackgroundDrawable(bg);
		} else {
			bottomContainer.setBackground(bg);
		}

		startFadeAnim();
		btnOk.setOnClickListener(this);

		title.setText("SELECT SEAT");

		// The grid stays empty until the layout load calls back into resettingSeatContainer.
		seatContainer.removeAllViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so returning to it reloads the layout. The
		// results arrive in onAPIStartLoad, onAPISuccesLoad and onAPIFailedLoad below.
		MtixManager.getInstance().loadLayout(this, this, cinemaID,
				movie.getMovieID(), dateShow, studioID, numberOfTicket,
				timeShow);
	}

	@Override
	public void onClick(View v) {
		// Only btnBack and btnOk get this listener here. Back leaves without seats, and OK returns
		// the seats only when at least one is chosen, otherwise it leaves as a cancel.
		if (v == rootView || v == btnBack) {
			doFinishAnimRoot(false);
		} else {
			if (listSeat.size() >= 1) {
				doFinishAnimRoot(true);
			} else {
				doFinishAnimRoot(false);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed on key down so that onKeyUp handles it once, through
		// onBackPressed.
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
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Unlike the back button in the top bar, the hardware back key returns any chosen seats
		// just as OK does.
		if (listSeat.size() >= 1) {
			doFinishAnimRoot(true);
		} else {
			doFinishAnimRoot(false);
		}
	}

	/**
	 * Fades the top bar out while sliding it up 100 px, and fades the bottom area while sliding it
	 * down by half the view height. The result is set and the activity finished only in the bottom
	 * set's onAnimationEnd, after its longer 500 ms child.
	 */
	private void doFinishAnimRoot(final boolean isOK) {
		AnimationSet animTop = new AnimationSet(true);

		AlphaAnimation animTop1 = new AlphaAnimation(1f, 0f);
		animTop1.setFillAfter(true);
		animTop1.setDuration(500);

		TranslateAnimation animTop2 = new TranslateAnimation(0, 0, 0, -100);
		animTop2.setDuration(400);
		animTop2.setFillAfter(true);
		animTop.addAnimation(animTop1);
		animTop.addAnimation(animTop2);
		topContainer.startAnimation(animTop);

		AnimationSet animBottom = new AnimationSet(true);

		AlphaAnimation animBottom1 = new AlphaAnimation(1f, 0f);
		animBottom1.setFillAfter(true);
		animBottom1.setDuration(500);

		TranslateAnimation animBottom2 = new TranslateAnimation(0, 0, 0,
				viewHeight / 2);
		animBottom2.setDuration(450);
		animBottom2.setFillAfter(true);
		animBottom.addAnimation(animBottom1);
		animBottom.addAnimation(animBottom2);
		bottomContainer.startAnimation(animBottom);
		animBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The launching intent is reused as the result data.
				Intent intent = getIntent();
				if (isOK) {
					// selected seats are returned as a ';'-separated list
					paramSeat = "";
					// For example, ["A1", "A2"] gives "A1;A2;", with a trailing separator.
					for (int i = 0; i < listSeat.size(); i++) {
						paramSeat = paramSeat + listSeat.get(i) + ";";
					}
					intent.putExtra("value", paramSeat);
					setResult(RESULT_OK, intent);
				} else {
					// Without a selection the caller gets an empty "value".
					intent.putExtra("value", "");
					setResult(RESULT_CANCELED, intent);
					setResult(RESULT_OK, intent);
				}

				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listSeat is static, so it is cleared here to keep picks from leaking into the next
		// launch, and MtixManager's selection is reset too.
		listSeat.clear();
		MtixManager.getInstance().setListSelect(null);
	}

	private void loadRecomendedTicket() {
		MtixManager.getInstance().loadRecomendedSeat(this,
				new OnAPILoadedListener() {
					@Override
					public void onAPISuccesLoad() {
						if (dialog != null) {
							dialog.dismiss();
						}

						paramSeat = MtixManager.getInstance()
								.getRecomendedSeat();
						if (paramSeat.length() >= 1) {
							List<String> listSeatTemp = Arrays.asList(paramSeat
									.split("\\s*;\\s*"));
							listSeat.clear();
							listSeat.addAll(listSeatTemp);
						}
						resettingSeatContainer();
					}

					@Override
					public void onAPIStartLoad() {
						if (context != null) {
							dialog = new ProgressDiialog(context);
							dialog.show();
						}

					}

					@Override
					public void onAPIFailedLoad(String errorMessage) {
						if (dialog != null) {
							dialog.dismiss();
						}
						resettingSeatContainer();
						Toast.makeText(context, errorMessage.toUpperCase(),
								Toast.LENGTH_SHORT).show();
					}
				}, cinemaID, movie.getMovieID(), dateShow, studioID,
				numberOfTicket, timeShow);
	}

	/**
	 * The parameters go into static fields rather than intent extras, and the intent carries only
	 * the target class. The given list is copied, so tapping seats never changes the caller's
	 * list. A null list starts an empty selection, and movie is taken from DataManager's current
	 * movie detail.
	 */
	@SuppressLint("DefaultLocale")
	public static Intent createIntent(Context context, String cinemaIDNya,
			String dateTime, String paramStudioID, String paramNumberTicket,
			String paramTimeShow, List<String> listSeatNya) {
		listSeat = new ArrayList<String>();
		if (listSeatNya != null) {
			listSeat.addAll(listSeatNya);
		}
		movie = DataManager.getInstance().getMovieDetail();
		cinemaID = cinemaIDNya;
		dateShow = dateTime;
		numberOfTicket = paramNumberTicket;
		timeShow = paramTimeShow;
		studioID = paramStudioID;
		return new Intent(context, SetSeatActivity.class);
	}

	@Override
	public void onAPIStartLoad() {
		if (context != null) {
			dialog = new ProgressDiialog(context);
			dialog.show();
		}
		// The old grid is removed while the new layout loads.
		seatContainer.removeAllViews();
	}

	@Override
	public void onAPISuccesLoad() {
		if (dialog != null) {
			dialog.dismiss();
		}
		resettingSeatContainer();

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onAPIFailedLoad(String errorMessage) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Toast.makeText(context, errorMessage.toUpperCase(), Toast.LENGTH_SHORT)
				.show();
		// Even after a failure the grid is rebuilt from whatever layout MtixManager still holds,
		// so an earlier layout can stay on screen.
		resettingSeatContainer();
	}

	@SuppressLint("DefaultLocale")
	private void resettingSeatContainer() {
		Log.i("devuser", "List Seat : " + listSeat.size());
		txtNumber.setText("NUMBER OF TICKET : " + numberOfTicket);
		seatContainer.removeAllViews();
		final LayoutModel model = MtixManager.getInstance().getLayout();
		// If there is no layout or it has no seats, nothing is drawn, not even the screen image.
		if (model == null || model.getListSeat().size() < 1) {
			return;
		}

		FrameLayout.LayoutParams screenParams;
		// Rounded up, so a partial last row is drawn too, e.g. 50 seats at 12 per grid gives 5 rows.
		// getNumberOFgrid must not be 0.
		final int numOfRow = (model.getListSeat().size()
				+ model.getNumberOFgrid() - 1) / model.getNumberOFgrid();
		final int numOfGrid = model.getNumberOFgrid();

		LinearLayout rowLayout;
		FrameLayout screenLayout;
		LinearLayout seatLayout;
		ImageView img;

		// 40 dp, used as both width and height of each seat image and of its label.
		int widthTemp = ViewUtilities.GetInstance().convertDPtoPX(40);

		// seats are laid out row by row, numOfGrid seats per row
		int posTemp = 0;
		for (int row = 0; row < numOfRow; row++) {
			rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Each cell first gets a blank image. Positions past the end of the seat list keep it;
			// with 50 seats and 12 per row, the last row covers positions 48 to 59, and only 48
			// and 49 are real seats.
			for (int col = 0; col < numOfGrid; col++) {
				seatLayout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				seatLayout.setLayoutParams(layoutParam);
				seatLayout.setOrientation(LinearLayout.VERTICAL);
				rowLayout.setBackgroundResource(R.drawable.btn_transparant_default);
				rowLayout.addView(seatLayout);

				img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						widthTemp, widthTemp);
				img.setLayoutParams(layoutParams);
				img.setImageResource(R.drawable.kosong);
				seatLayout.addView(img);

				if (posTemp < model.getListSeat().size()) {
					final LayoutModel.SeatModel mod = model
							.getListSeat().get(posTemp);
					// Stair cells show blank, are disabled and take no clicks.
					if (!mod.getIsStair()) {
						TextView txtSeat = new TextView(context);
						txtSeat.setLayoutParams(new LinearLayout.LayoutParams(
								widthTemp, widthTemp));
						txtSeat.setTextSize(10);
						seatLayout.addView(txtSeat);
						txtSeat.setGravity(Gravity.CENTER);
						txtSeat.setText(mod.getSeatBuy());

						// setImage picks the colour from the status. Only statuses 1 and 2 get a
						// click listener, and every other status keeps its colour and cannot be
						// tapped.
						setImage(img, mod.getSeatStatus());
						seatLayout.setEnabled(true);
						if (mod.getSeatStatus() == 1
								|| mod.getSeatStatus() == 2) {
							// A status 2 seat that is not chosen shows green like a free seat, and
							// any chosen seat shows yellow. Tapping a chosen seat removes it, and
							// tapping any other seat goes through addToList; either way the grid
							// is rebuilt.
							if (mod.getSeatStatus() == 2
									&& !isInList(mod.getSeatBuy())) {
								img.setImageResource(R.drawable.kursi_green);
							}
							if (isInList(mod.getSeatBuy())) {
								img.setImageResource(R.drawable.kursi_yellow);
								seatLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// List.remove(Object) removes only the first match.
										listSeat.remove(mod.getSeatBuy());
										resettingSeatContainer();
									}
								});
							} else {
								seatLayout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										addToList(mod.getSeatBuy());
										resettingSeatContainer();
									}
								});
							}
						}
					} else {
						img.setImageResource(R.drawable.kosong);
						seatLayout.setEnabled(false);
						seatLayout.setOnClickListener(null);
					}
				}
				posTemp++;
			}
			seatContainer.addView(rowLayout);
		}

		// The screen image is added after all the rows, so it sits at the bottom of the container.
		screenLayout = new FrameLayout(context);
		screenParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		screenParams.gravity = Gravity.CENTER;
		screenLayout.setLayoutParams(screenParams);
		screenLayout.setPadding(10, 20, 10, 10);

		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, widthTemp,
				Gravity.CENTER);
		img.setLayoutParams(layoutParams);
		img.setImageResource(R.drawable.img_screeen);
		screenLayout.addView(img);

		seatContainer.addView(screenLayout);
	}

	private void addToList(final String seat) {
		// At most 8 seats, whatever the ticket count. Below that, reaching the ticket count asks
		// for confirmation. With numberOfTicket "2" and two seats chosen, confirming sets it to
		// "3" and adds the seat; declining changes nothing. parseInt throws if numberOfTicket is
		// not a number.
		if (listSeat.size() >= 8) {

			AlertDialog dial = new AlertDialog(context,
					"MAX LIMIT BOUGHT SEAT");
			dial.show();
		} else {
			if (listSeat.size() >= Integer.parseInt(numberOfTicket)) {
				ConfirmDialog dial = new ConfirmDialog(context,
						new OnConfirmDialog() {

							@Override
							public void isConfirmed(boolean isConfirm) {
								if (isConfirm) {
									numberOfTicket = "" + (Integer
											.parseInt(numberOfTicket) + 1);
									listSeat.add(seat);
									resettingSeatContainer();
								}
							}
						},
						"OVER NUMBER OF TICKET LIMIT, ARE YOU SURE TO ADD SEAT?");
				dial.show();
			} else {
				listSeat.add(seat);
				resettingSeatContainer();
			}
		}
	}

	/**
	 * A linear equality scan over listSeat; seatBuy must not be null.
	 */
	private boolean isInList(String seatBuy) {
		boolean isSelect = false;
		for (int i = 0; i < listSeat.size(); i++) {
			if (seatBuy.equals(listSeat.get(i))) {
				isSelect = true;
				break;
			}
		}
		return isSelect;
	}

	public class SeatContainer {
		public SeatContainer(int id, int idImage, int txtView) {
			container = (LinearLayout) findViewById(id);
			imgKursi = (ImageView) findViewById(idImage);
			txtKursi = (TextView) findViewById(txtView);
		}

		LinearLayout container;
		ImageView imgKursi;
		TextView txtKursi;
	}

	/**
	 * Maps status to a colour: 0 and 1 green, 2 yellow, 3 blue, 4 and 5 red, 6 grey, and anything
	 * else blank.
	 */
	private void setImage(ImageView img, int type) {
		switch (type) {
		case 0:
			img.setImageResource(R.drawable.kursi_green);
			break;
		case 1:
			img.setImageResource(R.drawable.kursi_green);
			break;
		case 2:
			img.setImageResource(R.drawable.kursi_yellow);
			break;
		case 3:
			img.setImageResource(R.drawable.kursi_blue);
			break;
		case 4:
			img.setImageResource(R.drawable.kursi_red);
			break;
		case 5:
			img.setImageResource(R.drawable.kursi_red);
			break;
		case 6:
			img.setImageResource(R.drawable.kursi_grey);
			break;
		default:
			img.setImageResource(R.drawable.kosong);
			break;
		}
	}
}
