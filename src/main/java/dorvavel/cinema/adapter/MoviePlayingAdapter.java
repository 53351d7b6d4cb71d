/*
 * Binds each entry of DataManager's now-playing schedule list to a list row showing title, date,
 * price and show times, with the background alternating by row parity. Every count and bind reads
 * the shared DataManager list by position, so that list has to stay unchanged between getCount and
 * getView unless the adapter is notified. Rows whose model reports isMTix turn each show time into
 * a tappable span that opens BuyTicketActivity, while other rows show the times as plain, disabled
 * text. Tapping the thumbnail opens MovieDetailActivity.
 */
package dorvavel.cinema.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import dorvavel.cinema.Application;
import dorvavel.cinema.BuyTicketActivity;
import dorvavel.cinema.MovieDetailActivity;
import dorvavel.cinema.R;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.data.model.MoviePlayingModel;
import dorvavel.cinema.widget.ClickableString;

public class MoviePlayingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater li;
	private Activity act;
	/**
	 * Passed unchanged to MovieDetailActivity on thumbnail taps; it is one flag for the whole
	 * adapter, separate from each row's own isMTix.
	 */
	private boolean isMTix = false;

	public MoviePlayingAdapter(Activity activity, boolean isMTix) {
		act = activity;
		context = Application.getInstance().getApplicationContext();
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isMTix = isMTix;
	}

	@Override
	public int getCount() {
		return DataManager.getInstance().getListMoviePlaying().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a model; rows are looked up in
		// getListMoviePlaying by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int pos, View view, ViewGroup viewgroup) {
		final ViewHolder holder;
		if (view == null) {
			view = li.inflate(R.layout.item_movieplaying, null);
			holder = new ViewHolder();
			holder.rootView = (FrameLayout) view.findViewById(R.id.rootView);
			holder.thumb = (ImageView) view.findViewById(R.id.thumb);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.showTime = (TextView) view.findViewById(R.id.showTime);
			holder.htm = (TextView) view.findViewById(R.id.htm);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Even positions (0, 2, 4) get img_bg_item_theatera and odd ones img_bg_item_theater; the
		// background is set on every bind because a recycled view may come from a row of the other
		// parity.
		if (pos % 2 == 0) {
			BitmapDrawable bg = (BitmapDrawable) Application.getInstance()
					.getResources().getDrawable(R.drawable.img_bg_item_theatera);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			// setBackground exists only from JELLY_BEAN on, so older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holder.rootView.setBackgroundDrawable(bg);
			} else {
				holder.rootView.setBackground(bg);
			}			
		} else {
			BitmapDrawable bg = (BitmapDrawable) Application.getInstance()
					.getResources().getDrawable(R.drawable.img_bg_item_theater);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holder.rootView.setBackgroundDrawable(bg);
			} else {
				holder.rootView.setBackground(bg);
			}
		}
		holder.title.setText(DataManager.getInstance().getListMoviePlaying()
				.get(pos).getTitle());
		holder.time.setText(DataManager.getInstance().getListMoviePlaying()
				.get(pos).getDateShow());
		holder.htm.setText("HTM : "
				+ DataManager.getInstance().getListMoviePlaying().get(pos)
						.getCinemaPrice());
		// Kept on the holder so the listeners, which read holder.movie at tap time, get the movie
		// of the row this recycled view currently shows.
		holder.movie =  DataManager.getInstance().getListMoviePlaying()
				.get(pos).convertToMovieModel();
		if (DataManager.getInstance().getListMoviePlaying().get(pos).isMTix()) {
			// Clearing first drops the links from the previous binding before this row's times are
			// appended, and a view recycled from a plain row is enabled again for their taps.
			holder.showTime.setText("");
			holder.showTime.setEnabled(true);
			for (int i = 0; i < DataManager.getInstance().getListMoviePlaying()
					.get(pos).getListTime().size(); i++) {
				// Copies the loop index into a final local because the anonymous listener can only
				// capture effectively final variables.
				final int posisiI = i;
				// Each time becomes its own span with its own listener, e.g. times 13:00 and 15:30
				// give "[13:00] [15:30] ".
				SpannableString link = makeLinkSpan(
						"["
								+ DataManager.getInstance()
										.getListMoviePlaying().get(pos)
										.getListTime().get(i) + "] ",
						new View.OnClickListener() {
							public void onClick(View v) {
							
								BuyTicketActivity.tempPOS = pos;
								BuyTicketActivity.tempPOSI = posisiI;								
								// Time and studio are both taken at index posisiI, so getListTime
								// and getListStudio are used as parallel lists of matching length.
								act.startActivity(BuyTicketActivity.createIntent(
										context,										
										holder.movie,
										DataManager.getInstance()
												.getListMoviePlaying().get(pos),
										DataManager
												.getInstance()
												.getListMoviePlaying()
												.get(pos)
												.getListTime().get(posisiI),
										DataManager
												.getInstance()
												.getListMoviePlaying()
												.get(pos)
												.getListStudio().get(posisiI)));
							}
						});
				holder.showTime.append(link);
				// Runs after each append, but it can only change the view once, since later calls
				// find LinkMovementMethod already installed.
				makeLinksFocusable(holder.showTime);
			}
		} else {
			String timeShow = "";
			for (int i = 0; i < DataManager.getInstance().getListMoviePlaying()
					.get(pos).getListTime().size(); i++) {
				timeShow = timeShow
						+ "["
						+ DataManager.getInstance().getListMoviePlaying()
								.get(pos).getListTime().get(i) + "] ";
			}
			holder.showTime.setText(timeShow);
			// Disabled so that a view recycled from a linked row no longer reacts to taps.
			holder.showTime.setEnabled(false);
		}

		// Replaced on every bind so that the listener uses the current pos.
		holder.thumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.startActivity(MovieDetailActivity.createIntent(context,
						DataManager.getInstance().getListMoviePlaying().get(pos)
								.getMovieID(), holder.movie, isMTix));
			}
		});

		// Loads the poster with memory and file caching, shows progressBarKu while loading and
		// img_error_image on failure.
		AQuery aq = new AQuery(view);
		aq.id(R.id.thumb)
				.progress(R.id.progressBarKu)
				.image(DataManager.getInstance().getListMoviePlaying().get(pos)
						.getImage(), true, true, 0, R.drawable.img_error_image);

		return view;
	}

	public static class ViewHolder {
		FrameLayout rootView;
		ImageView thumb;
		TextView title;
		TextView time;
		TextView showTime;
		TextView htm;
		ProgressBar progress;
		MovieModel movie = null;
		
		public MovieModel getMovie(){
			return movie;
		}		
	}

	private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
	    SpannableString link = new SpannableString(text);
	    // The span covers the text from 0 to its full length, so a tap anywhere on "[time] " fires
	    // the listener.
	    link.setSpan(new ClickableString(listener), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    	    
	    return link;
	}

	/**
	 * Spans only receive taps when the TextView has a LinkMovementMethod, so one is installed if
	 * none is set yet and the view allows clickable links.
	 */
	private void makeLinksFocusable(TextView tv) {
	    MovementMethod m = tv.getMovementMethod();
	    if ((m == null) || !(m instanceof LinkMovementMethod)) {
	        if (tv.getLinksClickable()) {
	            tv.setMovementMethod(LinkMovementMethod.getInstance());
	        }
	    }
	}

}
