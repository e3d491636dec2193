/*
 * Binds a list of TopicBean.DataBean entries to rows inflated from item_topic, showing each
 * entry's title as text and loading its picture URL into the row through the shared ImageLoader.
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
import com.garmerio.video.domain.TopicBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 专题画廊: 服务器返回的专题条目. */
public class TopicBeanAdapter extends BaseAdapter {
    private final Context context;
    private final List<TopicBean.DataBean> items;

    public TopicBeanAdapter(Context context, List<TopicBean.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows, and getItem and getView,
        // which index the list directly, are never reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; the title and the picture are set again below on
        // every call, so the row never keeps the previous entry's title.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
        }
        ((TextView) view.findViewById(R.id.topic_title)).setText(items.get(position).getTitle());
        // The image loads asynchronously through the ImageLoader singleton into the row's
        // ImageView.
        ImageLoader.getInstance().displayImage(items.get(position).getPic(), (ImageView) view.findViewById(R.id.topic_pic));
        return view;
    }
}
