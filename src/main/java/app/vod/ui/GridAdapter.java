/*
 * Adapter for a poster grid that reads its rows from a list of VodDataInfo and lets the given
 * ImageLoader load each poster into a recycled item view. The constructor builds one
 * DisplayImageOptions set that all rows share; updateData swaps the list and asks the grid to
 * redraw.
 */
package app.vod.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.video.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garmerio.video.vod.domain.VodDataInfo;

import java.util.ArrayList;
import java.util.List;

// The poster grid of a category (VodTypeActivity); it shows each VodDataInfo in VodInfoAdapter's item layout.
public class GridAdapter extends BaseAdapter
{
  public final Context context;
  public final DisplayImageOptions displayOptions;
  public final ImageLoader imageLoader;
  public static List items;

  public GridAdapter(Context paramContext, ArrayList paramArrayList, ImageLoader paramImageLoader)
  {
    this.context = paramContext;
    items = paramArrayList;
    this.imageLoader = paramImageLoader;
    // A placeholder shows while loading, for an empty URI and on failure; resetViewBeforeLoading
    // clears a recycled view so it never briefly shows the previous row's poster. RGB_565 uses two
    // bytes per pixel instead of four, posters are cached in memory and on disk, and each fades in
    // over 300 ms.
    this.displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.poster_placeholder).showImageForEmptyUri(R.drawable.poster_placeholder).showImageOnFail(R.drawable.poster_placeholder).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
  }

  public void updateData(ArrayList paramArrayList)
  {
    // A null list becomes an empty one, so getCount returns 0 rather than failing.
    items = paramArrayList == null ? new ArrayList() : paramArrayList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
      paramView = LayoutInflater.from(this.context).inflate(R.layout.item_vod_info, paramViewGroup, false);
    // Every element must be a VodDataInfo, or this cast throws ClassCastException.
    VodDataInfo info = (VodDataInfo)items.get(paramInt);
    this.imageLoader.displayImage(info.getPic(), (ImageView)paramView.findViewById(R.id.iv_vod_poster), this.displayOptions);
    ((TextView)paramView.findViewById(R.id.tv_vod_title)).setText(info.getTitle());
    ((TextView)paramView.findViewById(R.id.tv_vod_state)).setText(info.getState());
    ((TextView)paramView.findViewById(R.id.tv_vod_score)).setText(info.getScore());
    return paramView;
  }
}
