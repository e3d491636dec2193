/*
 * Binds two parallel lists of titles and picture URLs to item_topic rows. The titles list sets the
 * row count, and each row's picture comes from the same index of pics when that index exists.
 */
package m2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.video.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 专题画廊: 由跳转参数拆出的标题与图片列表. */
public class TopicStringAdapter extends BaseAdapter {
    private final Context context;
    private final List titles;
    private final List pics;

    public TopicStringAdapter(Context context, List titles, List pics) {
        this.context = context;
        this.titles = titles;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // Both lists are raw and their elements are cast to String in getView, so an element of
        // any other type fails there with ClassCastException.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
        }
        ((TextView) view.findViewById(R.id.topic_title)).setText((String) titles.get(position));
        // pics may be shorter than titles: with 5 titles and 3 pics, rows 3 and 4 start no image
        // load.
        if (position < pics.size()) {
            // trim drops spaces and line breaks around the URL before it reaches the loader.
            ImageLoader.getInstance().displayImage(((String) pics.get(position)).trim(), (ImageView) view.findViewById(R.id.topic_pic));
        }
        return view;
    }
}
