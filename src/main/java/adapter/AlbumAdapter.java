/*
 * Fills a grid or list of album cells from a list of Album objects. Each cell shows the album's
 * title and hands the album's picture address to the given ImageLoader. The list passed in is
 * stored without copying, so clear and removeItem change the caller's list too. After either call
 * the caller must notify the adapter before the view redraws.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.video.R;
import com.garmerio.video.vod.db.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 本地专辑 (订阅, 收藏, 播放历史) 的海报网格. */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final List albums;
    private final ImageLoader imageLoader;

    public AlbumAdapter(Context context, List albums, ImageLoader imageLoader, Boolean listMode) {
        this.context = context;
        this.albums = albums;
        this.imageLoader = imageLoader;
    }

    public void clear() {
        albums.clear();
    }

    /**
     * Removes by index; an index outside the list throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        albums.remove(position);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the ids of later items shift when an item is removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled cell when the view passes one in, and inflates only for a new cell.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        }
        Album album = (Album) albums.get(position);
        ((TextView) view.findViewById(R.id.album_title)).setText(album.getAlbumTitle());
        imageLoader.displayImage(album.getAlbumPic(), (ImageView) view.findViewById(R.id.album_pic));
        return view;
    }
}
