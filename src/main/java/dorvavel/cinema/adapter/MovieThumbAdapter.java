/*
 * Feeds a grid of movie posters with titles from one of two DataManager lists: type 0 selects the
 * now-playing list and any other value selects the coming-soon list. The constructor works out a
 * cell size once from the screen width and column count. getView then forces each poster to that
 * height and rewrites the width and height values in the image URL to the cell size before
 * loading. URLs that are too short get a placeholder image instead.
 */
package dorvavel.cinema.adapter;

import android.content.Context;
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
import dorvavel.cinema.R;
import dorvavel.cinema.data.APIConstant;
import dorvavel.cinema.data.DataManager;
import dorvavel.cinema.data.model.MovieModel;
import dorvavel.cinema.utils.FontUtils;
import dorvavel.cinema.utils.ViewUtilities;

public class MovieThumbAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater li;
    /**
     * imageWidth and imageHeight are pixel sizes shared by every cell.
     */
    private int type = 0, imageWidth, imageHeight;

    public MovieThumbAdapter(int numbColum, int type) {
        context = Application.getInstance().getApplicationContext();
        li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Scales the column width by the default height-to-width ratio with integer division at
        // each step, e.g. a width of 720 over 3 columns gives 240, which is then multiplied by
        // DefaultHeightInt and divided by DefaultWidthInt, truncating.
        this.imageHeight = ViewUtilities.GetInstance().getWidth() / numbColum * APIConstant.DefaultHeightInt / APIConstant.DefaultWidthInt;
        this.imageWidth = ViewUtilities.GetInstance().getWidth() / numbColum;
        this.type = type;
    }

    @Override
    public int getCount() {
        return (type == 0) ? DataManager.getInstance().getListNowPLaying().size() : DataManager.getInstance().getListComingSoon().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and getItemId returns 0; rows are bound straight from the DataManager list
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if (view == null) {
            view = li.inflate(R.layout.item_moviethumb, null);
            holder = new ViewHolder();
            holder.rootView = (FrameLayout) view.findViewById(R.id.rootView);
            holder.thumb = (ImageView) view.findViewById(R.id.thumb);
            holder.title = (TextView) view.findViewById(R.id.title);
            // The font is applied once per inflated view because recycled views keep it.
            FontUtils.setRobotoFont(context, holder.rootView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AQuery aq = new AQuery(view);
        // Forces every poster to the computed cell height so that rows of the grid line up.
        holder.thumb.getLayoutParams().height = imageHeight;

        if (type == 0) {

            String url;
            url = DataManager.getInstance().getListNowPLaying().get(pos)
                    .getImage();
            // URLs shorter than 10 characters, including empty ones, count as absent and get
            // img_no_image rather than a network load.
            if (url.length() >= 10) {
                // Only the exact substrings "width=" plus DefaultWidth and "height=" plus
                // DefaultHeight are replaced; a URL with other values loads unchanged.
                url = url.replace("width=" + APIConstant.DefaultWidth, "width=" + imageWidth);
                url = url.replace("height=" + APIConstant.DefaultHeight, "height=" + imageHeight);
                aq.id(R.id.thumb)
                        .progress(R.id.progressBarKu)
                        .image(url, true, true, 0, R.drawable.img_error_image);
            } else {
                holder.thumb.setImageResource(R.drawable.img_no_image);
            }
            holder.title.setText(DataManager.getInstance().getListNowPLaying()
                    .get(pos).getTitle());

        } else {
            String url;
            // Same handling as the type 0 branch, but reading getListComingSoon.
            url = DataManager.getInstance().getListComingSoon().get(pos)
                    .getImage();
            if (url.length() >= 10) {
                url = url.replace("width=" + APIConstant.DefaultWidth, "width=" + imageWidth);
                url = url.replace("height=" + APIConstant.DefaultHeight, "height=" + imageHeight);
                aq.id(R.id.thumb)
                        .progress(R.id.progressBarKu)
                        .image(url, true, true, 0, R.drawable.img_error_image);
            } else {
                holder.thumb.setImageResource(R.drawable.img_no_image);
            }


            holder.title.setText(DataManager.getInstance().getListComingSoon()
                    .get(pos).getTitle());

        }

        return view;
    }

    public static class ViewHolder {
        FrameLayout rootView;
        ImageView thumb;
        TextView title;
        ProgressBar progress;
    }

}
