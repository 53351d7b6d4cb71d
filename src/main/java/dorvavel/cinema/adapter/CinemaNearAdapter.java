/*
 * Lists nearby cinemas from DataManager in the same item_theater row used for favourites, adding
 * the distance to each cinema to its title. Rows read the manager's list by position on every
 * bind, so notifyDataSetChanged is needed after the nearby list changes. The distance text comes
 * from RecentUtils.getDistString, given the cinema's latitude and longitude.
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
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.RecentUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CinemaNearAdapter extends BaseAdapter{
	
	private Context context = Application.getInstance().getApplicationContext();
	private LayoutInflater li;
	
	public CinemaNearAdapter() {
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return DataManager.getInstance().getListCinemaNear().size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position, not the cinema object.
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
			// Inflated only when there is no recycled row; the background tiling and font are the
			// same for every row, so they are not redone on reuse.
			v = li.inflate(R.layout.item_theater, null);
			h = new ViewHolder();
			h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
			h.title = (TextView) v.findViewById(R.id.title);
			h.desc = (TextView) v.findViewById(R.id.desc);
			h.mTix = (ImageView) v.findViewById(R.id.mTix);
			
			BitmapDrawable bd = (BitmapDrawable) Application.getInstance().getResources().getDrawable(R.drawable.img_bg_item_theater);
			bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
			// API 16 added setBackground, and earlier versions fall back to the deprecated
			// setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				h.rootView.setBackgroundDrawable(bd);
			else
				h.rootView.setBackground(bd);
			
			FontUtils.setRobotoFont(context, h.rootView);
			
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}
		
		String distanceS = RecentUtils.getDistString(DataManager.getInstance().getListCinemaNear().get(pos).getLatitude(), DataManager.getInstance().getListCinemaNear().get(pos).getLongitude());
		// A distance string of 0 or 1 characters counts as unavailable and only the name is shown;
		// otherwise the title reads the name followed by the distance in parentheses.
		if(distanceS.length() < 2)
			h.title.setText(DataManager.getInstance().getListCinemaNear().get(pos).getName());
		else
			h.title.setText(DataManager.getInstance().getListCinemaNear().get(pos).getName() + " ("+distanceS+")");
		h.desc.setText(DataManager.getInstance().getListCinemaNear().get(pos).getAddress());
		
		// Both branches set visibility so that a recycled row never keeps another cinema's mTix
		// icon.
		if(DataManager.getInstance().getListCinemaNear().get(pos).isMTix()) {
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
