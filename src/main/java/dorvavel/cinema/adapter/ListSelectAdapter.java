/*
 * Shows the names in MtixManager's selection list as text rows whose backgrounds alternate by
 * position. The list is read from the manager on every count and bind, so notifyDataSetChanged is
 * needed whenever it changes. getItem returns null and getItemId returns 0, so clicks must be
 * resolved by position against getListSelect.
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
import android.widget.TextView;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.data.MtixManager;
import dorvavel.cinema.utils.FontUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ListSelectAdapter extends BaseAdapter {
	
	private Context context = Application.getInstance().getApplicationContext();
	private LayoutInflater li;
	
	public ListSelectAdapter() {
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return MtixManager.getInstance().getListSelect().size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder h;
		if(v == null) {
			// Only the view lookup and the font happen on inflate; the position-dependent
			// background is applied again on every bind below.
			v = li.inflate(R.layout.item_list_text, null);
			h = new ViewHolder();
			h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
			h.title = (TextView) v.findViewById(R.id.title);
			
			FontUtils.setRobotoFont(context, h.rootView);
			
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}
			
		// Even rows use img_bg_item_theatera and odd rows img_bg_item_theater, chosen afresh on
		// each bind because recycled views change position. Each time a BitmapDrawable is fetched
		// and set to repeat on both axes.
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

		h.title.setText(MtixManager.getInstance().getListSelect().get(pos).getName());

		return v;
	}
	
	public static class ViewHolder {
		FrameLayout rootView;
		TextView title;
	}

}
