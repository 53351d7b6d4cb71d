/*
 * Shows the transaction history from MtixManager as single-line text rows with alternating
 * backgrounds, each row's text taken from the transaction's getTextLayout. When the list is empty
 * the adapter still reports one row and fills it with a fixed message, so the list is never blank.
 * The manager is read on every call, so notifyDataSetChanged is needed after the history changes.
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

public class HistoryTransactionAdapter extends BaseAdapter{
	
	private Context context = Application.getInstance().getApplicationContext();
	private LayoutInflater li;
	
	public HistoryTransactionAdapter() {
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// one placeholder row when there is no history
		return MtixManager.getInstance().getListTransaction().size() == 0 ? 1 : MtixManager.getInstance().getListTransaction().size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder h;
		if(v == null) {
			// Only the view lookup and the font are done on inflate; the background depends on the
			// position and is set below on every bind.
			v = li.inflate(R.layout.item_list_text, null);
			h = new ViewHolder();
			h.rootView = (FrameLayout) v.findViewById(R.id.rootView);
			h.title = (TextView) v.findViewById(R.id.title);
			
			FontUtils.setRobotoFont(context, h.rootView);
			
			v.setTag(h);
		} else {
			h = (ViewHolder) v.getTag();
		}
			
		// Even positions get the img_bg_item_theatera tile and odd ones img_bg_item_theater; this
		// runs on each bind because a recycled row may come from a position of the other parity.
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
		
		h.rootView.setClickable(true);
		
		// Matches getCount: an empty history gives exactly one row, at position 0, so get(pos) is
		// never called on an empty list.
		if(MtixManager.getInstance().getListTransaction().size() == 0)
			h.title.setText("NO HISTORY");
		else
			h.title.setText(MtixManager.getInstance().getListTransaction().get(pos).getTextLayout());

		return v;
	}
	
	public static class ViewHolder {
		FrameLayout rootView;
		TextView title;
	}

}
