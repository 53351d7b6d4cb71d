/*
 * Binds the favourite cinemas held by CinemaFavManager to a list, one item_theater row per cinema
 * showing its name, address and an mTix icon. The adapter keeps no copy: getCount and getView read
 * the manager's list on every call, so the owner must call notifyDataSetChanged after the
 * favourites change.
 */
package dorvavel.cinema.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.data.CinemaFavManager;
import dorvavel.cinema.utils.FontUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CinemaFavAdapter extends BaseAdapter{

	private Context context = Application.getInstance().getApplicationContext();
	private LayoutInflater li;
	
	public CinemaFavAdapter() {
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return CinemaFavManager.getInstance().getAllCinemaFav().size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the cinema; callers index the manager's list with it.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder h;
		if(v == null) {
			// Rows are built only when no recycled view is given, and the tiled background and
			// font are set once here because they are the same for every row.
			v = li.inflate(R.layout.item_theater, null);
			h = new ViewHolder();
			h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
			h.title = (TextView) v.findViewById(R.id.title);
			h.desc = (TextView) v.findViewById(R.id.desc);
			h.mTix = (ImageView) v.findViewById(R.id.mTix);
			BitmapDrawable bd = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
			bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
			// deprecated setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				h.rootView.setBackgroundDrawable(bd);
			else
				h.rootView.setBackground(bd);
			
			FontUtils.setRobotoFont(context, h.rootView);
			
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}

		h.title.setText(CinemaFavManager.getInstance().getAllCinemaFav().get(pos).getName());
		h.desc.setText(CinemaFavManager.getInstance().getAllCinemaFav().get(pos).getAddress());
		
		// Visibility is set in both branches because a recycled row may still show the icon of the
		// cinema it held before.
		if(CinemaFavManager.getInstance().getAllCinemaFav().get(pos).isMTix()) {
			h.mTix.setVisibility(View.VISIBLE);
		} else {
			h.mTix.setVisibility(View.GONE);
		}

		return v;
	}

    public static class ViewHolder {
        FrameLayout rootView;
        TextView title;
        TextView desc;
        ImageView mTix;
    }

}
