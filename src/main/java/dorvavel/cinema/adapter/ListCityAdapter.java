/*
 * Lists the cities held by DataManager, alternating background and text colour by row, and marks
 * the city whose name equals DataManager's current city name. getItem and getItemId carry no data,
 * so a clicked position has to be mapped back through getListCity. The list is read on every bind,
 * so notifyDataSetChanged is needed after the city list or the current city changes.
 */
package dorvavel.cinema.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorvavel.cinema.Application;
import dorvavel.cinema.R;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.utils.FontUtils;

public class ListCityAdapter extends BaseAdapter {
	
	private Context context = Application.getInstance().getApplicationContext();
	private LayoutInflater li;
	
	public ListCityAdapter() {
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return DataManager.getInstance().getListCity().size();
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
			// Background and colour are left out here because they depend on the position, and a
			// recycled row can move between even and odd slots.
			v = li.inflate(R.layout.item_list_text, null);
			h = new ViewHolder();
			h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
			h.title = (TextView) v.findViewById(R.id.title);
			FontUtils.setRobotoFont(context, h.rootView);
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}
			
		// Example: position 0 gets the theatera tile and text #e6e6e6, position 1 gets the theater
		// tile and #959595, and position 2 looks like position 0.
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

		// The plain name is set first so that a recycled row which showed the selected suffix
		// loses it; the match is exact string equality of the names.
		h.title.setText(DataManager.getInstance().getListCity().get(pos).getName());
		if(DataManager.getInstance().getListCity().get(pos).getName().equals(DataManager.getInstance().getCurrentCityName()))
			h.title.setText(DataManager.getInstance().getListCity().get(pos).getName() + " (SELECTED)");

		return v;
	}
	
	public static class ViewHolder {
		FrameLayout rootView;
		TextView title;
	}

}
