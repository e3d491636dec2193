/*
 * Feeds a ListView of VodDataInfo rows, each showing a poster, title, state and score, and getView
 * fills all four on every call. setItems replaces the list through assignItems, which turns null
 * into an empty list, and then asks for a rebind. Row holders are kept in each view's tag so
 * reused views skip the findViewById lookups.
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

public class VodInfoAdapter extends BaseAdapter
{
  public final Context context;
  public final DisplayImageOptions displayOptions;
  public final ImageLoader imageLoader;
  public List items;
  public final LayoutInflater inflater;
  /**
   * This is reassigned on every getView call, so it only refers to the row being built in the
   * current call.
   */
  public VodInfoHolder currentHolder;

  public VodInfoAdapter(Context paramContext, ArrayList paramArrayList, ImageLoader paramImageLoader)
  {
    this.context = paramContext;
    this.items = paramArrayList;
    this.imageLoader = paramImageLoader;
    this.inflater = LayoutInflater.from(paramContext);
    // Uses the placeholder for loading, empty URIs and failures, caches in memory and on disk,
    // decodes to RGB_565 and fades images in over 300 ms.
    this.displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.poster_placeholder).showImageForEmptyUri(R.drawable.poster_placeholder).showImageOnFail(R.drawable.poster_placeholder).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
  }

  public final void assignItems(ArrayList paramArrayList)
  {
    // After setItems the list is never null. The constructor stores its argument directly, which
    // is why getCount still checks for null.
    this.items = paramArrayList == null ? new ArrayList() : paramArrayList;
  }

  public void setItems(ArrayList paramArrayList)
  {
    assignItems(paramArrayList);
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    if(items==null)
    	return 0;
    else
    	return this.items.size();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView;
    if (paramView == null)
    {
      // Inflating with a null parent drops the layout params set on the root of the row layout.
      localView = this.inflater.inflate(R.layout.item_vod_info, null);
      this.currentHolder = new VodInfoHolder();
      this.currentHolder.poster = localView.findViewById(R.id.iv_vod_poster);
      this.currentHolder.stateView = localView.findViewById(R.id.tv_vod_state);
      this.currentHolder.titleView = localView.findViewById(R.id.tv_vod_title);
      this.currentHolder.scoreView = localView.findViewById(R.id.tv_vod_score);
      localView.setTag(this.currentHolder);
    }
    else
    {
      localView = paramView;
      this.currentHolder = ((VodInfoHolder)localView.getTag());
    }
    VodDataInfo localVodDataInfo = (VodDataInfo)this.items.get(paramInt);
    // The poster is requested on every call, and resetViewBeforeLoading clears the old bitmap
    // first, so a reused row does not show the previous poster while loading.
    this.imageLoader.displayImage(localVodDataInfo.getPic(), this.currentHolder.poster, this.displayOptions);
    this.currentHolder.titleView.setText(localVodDataInfo.getTitle());
    this.currentHolder.stateView.setText(localVodDataInfo.getState());
    // The score text is set on every call, but the view's visibility is left as the layout defines
    // it.
    this.currentHolder.scoreView.setText(localVodDataInfo.getScore());
    return localView;
  }

  public class VodInfoHolder
  {
    public ImageView poster;
    public TextView scoreView;
    public TextView stateView;
    public TextView titleView;

    public VodInfoHolder()
    {
    }
  }
}
