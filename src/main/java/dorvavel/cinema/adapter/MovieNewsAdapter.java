/*
 * Pages movie news from DataManager into a list that ends in a footer row for loading more. The
 * adapter is its own OnAPILoadedListener: each ApiLoad callback is passed on, then updates
 * isLoading and footerPos, and the success and failure callbacks redraw the list. Every request
 * asks for the range 0 to endLoad, and binding the footer grows endLoad by addLoadLength.
 */
package dorvavel.cinema.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.data.ApiLoad;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.OnAPILoadedListener;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ParseUtils;
import dorvavel.cinema.utils.RecentUtils;
import dorvavel.cinema.utils.ViewUtilities;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MovieNewsAdapter extends BaseAdapter implements OnAPILoadedListener {
	
	/**
	 * listener receives every load event before this adapter updates its own state.
	 */
	private OnAPILoadedListener listener;
	private Context context;
	private LayoutInflater li;
	private Activity act;
	/**
	 * True from onAPIStartLoad until a success or failure callback. It blocks automatic page
	 * requests and puts the footer into its loading state.
	 */
	private boolean isLoading = false;
	
	/**
	 * addLoadLength is the page step in rows. endLoad is the upper end of the requested range; it
	 * starts at 0 and grows only by that step, or to a larger stored news length.
	 */
	private int addLoadLength, endLoad;
	/**
	 * Equals the news size + 1, with the footer at footerPos - 1. It is recomputed in getCount and
	 * in each callback.
	 */
	private int footerPos;
	
	public MovieNewsAdapter(Activity act, OnAPILoadedListener listener) {
		this.listener = listener;
		this.act = act;
		
		this.context = Application.getInstance().getApplicationContext();
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// number of rows that fit on one screen
		addLoadLength = ViewUtilities.GetInstance().getHeight() / ViewUtilities.GetInstance().convertDPtoPX(50);
		// Example: getHeight 800 with 50dp equal to 100 px gives 800 / 100 = 8 rows by integer
		// division, so endLoad becomes 8.
		endLoad += addLoadLength;
		
		// If more news is already stored than fits in one page, the first request covers all of
		// it; for example, 20 stored items give endLoad 20.
		if(DataManager.getInstance().getListNewsLength() > endLoad)
			endLoad = DataManager.getInstance().getListNewsLength();
		
		ParseUtils.parseListNews(DataManager.getInstance().getListNewsJSON());
		ApiLoad.loadListNews(act, this, 0, endLoad, true);
		
		Log.i("MovieNewsAdapter", ""+endLoad);
	}
	
	public void refreshNews() {
		ApiLoad.loadListNews(act, this, 0, endLoad, false);
	}

	@Override
	public int getCount() {
		// With 8 news items this returns 9, and the footer is at position 8.
		footerPos = DataManager.getInstance().getListNews().size() + 1;
		return footerPos;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		// Every footer bind while idle and online extends the range, as long as the last load
		// filled it. Once onAPIStartLoad sets isLoading, further footer binds issue no request
		// until a success or failure callback clears it.
		if(pos >= footerPos-1) {
			// reaching the footer loads the next page when idle and online, until all news is loaded
			if(isLoading || !RecentUtils.checkNetwork(false) || DataManager.getInstance().getListNews().size() < endLoad) {
				
			}
			else {
				// Example: with endLoad 8 and 8 items loaded, endLoad becomes 16. If only 12 items
				// come back, 12 < 16 stops further automatic requests.
				endLoad += addLoadLength;
				ApiLoad.loadListNews(act, this, 0, endLoad, false);
			}
			// Footer and news rows use different layouts, so both helpers inflate a fresh view
			// each time instead of reusing v, which could be of the other kind.
			v = getViewFooter(pos, v, parent);
		} else {
			v = getViewNormal(pos, v, parent);
		}
		
		return v;
	}
	
	@SuppressWarnings("deprecation")
	private View getViewNormal(int pos, View v, ViewGroup parent) {
		ViewHolder h;
		v = li.inflate(R.layout.item_list_text, null);
		h = new ViewHolder();
		h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
		h.title = (TextView) v.findViewById(R.id.title);
		h.panah = (ImageView) v.findViewById(R.id.panah);
		
		h.panah.setVisibility(View.VISIBLE);
		
		FontUtils.setRobotoFont(context, h.rootView);
		
		if(pos % 2 == 0) {
			BitmapDrawable bd = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theatera);
			bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				h.rootView.setBackgroundDrawable(bd);
			else
				h.rootView.setBackground(bd);
			
			h.title.setTextColor(Color.parseColor("#e6e6e6"));
		} else {
			BitmapDrawable bd = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
			bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				h.rootView.setBackgroundDrawable(bd);
			else
				h.rootView.setBackground(bd);
			
			h.title.setTextColor(Color.parseColor("#959595"));
		}
		
		h.title.setText(DataManager.getInstance().getListNews().get(pos).getTitle());
		
		return v;
	}
	
	@SuppressWarnings("deprecation")
	private View getViewFooter(int pos, View v, ViewGroup parent) {
		ViewHolder h;
		v = li.inflate(R.layout.view_footer_news, null);
		h = new ViewHolder();
		h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
		h.title = (TextView) v.findViewById(R.id.title);
		h.btnRefresh = (LinearLayout) v.findViewById(R.id.btnRefresh);
		h.progress = (ProgressBar) v.findViewById(R.id.progressBarKu);
		
		FontUtils.setRobotoFont(context, h.rootView);
		
		// While loading, the footer shows a progress bar on a transparent background and its
		// button is disabled.
		if(isLoading) {
			h.title.setText("Loading...");
			h.progress.setVisibility(View.VISIBLE);
			h.btnRefresh.setBackgroundResource(R.color.Transparan);
			h.btnRefresh.setEnabled(false);
			h.btnRefresh.setOnLongClickListener(null);
			h.rootView.setBackgroundResource(R.color.Transparan);
		} else {
			h.title.setText("Load More");
			h.progress.setVisibility(View.GONE);
			h.btnRefresh.setBackgroundResource(R.drawable.btn_transparant_default);
			h.btnRefresh.setEnabled(true);
			h.btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeats the current range 0 to endLoad without advancing endLoad.
					ApiLoad.loadListNews(act, MovieNewsAdapter.this, 0, endLoad, false);
				}
			});
			
			if(pos % 2 == 0) {
				BitmapDrawable bd = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theatera);
				bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
					h.rootView.setBackgroundDrawable(bd);
				else
					h.rootView.setBackground(bd);
			} else {
				BitmapDrawable bd = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
				bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
					h.rootView.setBackgroundDrawable(bd);
				else
					h.rootView.setBackground(bd);
			}
		}
		
		return v;
	}

	@Override
	public void onAPIStartLoad() {
		listener.onAPIStartLoad();
		isLoading = true;
		// There is no notifyDataSetChanged here, so the footer shows its loading state only the
		// next time it is bound.
		footerPos = DataManager.getInstance().getListNews().size() + 1;
	}
	
	@Override
	public void onAPISuccesLoad() {
		listener.onAPISuccesLoad();
		isLoading = false;
		footerPos = DataManager.getInstance().getListNews().size() + 1;
		// The redraw makes the new rows appear and turns the footer back to Load More.
		notifyDataSetChanged();
	}
	
	@Override
	public void onAPIFailedLoad(String msg) {
		listener.onAPIFailedLoad(msg);
		isLoading = false;
		footerPos = DataManager.getInstance().getListNews().size() + 1;
		// The grown endLoad is kept, so a Load More tap retries the same range.
		notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		FrameLayout rootView;
		TextView title;
		ImageView panah;
		LinearLayout btnRefresh;
		ProgressBar progress;
	}

}
