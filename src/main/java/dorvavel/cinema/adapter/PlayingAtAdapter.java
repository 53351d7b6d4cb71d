/*
 * Lists the cinemas in DataManager's playing-at list, one row each with name, address and an icon
 * shown only when that cinema's isMTix is true. The tiled background and Roboto font are applied
 * once when a view is inflated, since every row looks the same and recycled views keep them. Each
 * bind then changes only the text and the icon's visibility.
 */
package dorvavel.cinema.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Shader;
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
import dorvavel.cinema.data.model.CinemaModel;
import dorvavel.cinema.utils.FontUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PlayingAtAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater li;

	public PlayingAtAdapter() {		
		context = Application.getInstance().getApplicationContext();
		li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return DataManager.getInstance().getListPlayingAt().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; rows are read from getListPlayingAt by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = li.inflate(R.layout.item_theater, null);
			holder = new ViewHolder();
			holder.rootView = (FrameLayout) view.findViewById(R.id.rootView);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.desc = (TextView) view.findViewById(R.id.desc);
			holder.mTix = (ImageView) view.findViewById(R.id.mTix);

			// Tile mode REPEAT fills the row with the bitmap instead of stretching it, and
			// setBackground needs JELLY_BEAN, so older versions use setBackgroundDrawable.
			BitmapDrawable bg = (BitmapDrawable) Application.getInstance()
					.getResources().getDrawable(R.drawable.img_bg_item_theater);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holder.rootView.setBackgroundDrawable(bg);
			} else {
				holder.rootView.setBackground(bg);
			}
			FontUtils.setRobotoFont(context, holder.rootView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(DataManager.getInstance().getListPlayingAt()
				.get(pos).getName());

		holder.desc.setText(DataManager.getInstance().getListPlayingAt()
				.get(pos).getAddress());

		// Both branches set visibility so that a recycled view never keeps the icon of the cinema
		// it showed before.
		if (DataManager.getInstance().getListPlayingAt().get(pos).isMTix())
			holder.mTix.setVisibility(View.VISIBLE);
		else
			holder.mTix.setVisibility(View.GONE);
		
		return view;
	}

	public static class ViewHolder {
		FrameLayout rootView;
		TextView title;
		TextView desc;
		ImageView mTix;
	}

}
