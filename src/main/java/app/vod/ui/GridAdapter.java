package app.vod.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
    this.displayOptions = new DisplayImageOptions.Builder().showStubImage(2131230897).showImageForEmptyUri(2131230897).showImageOnFail(2131230897).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
  }

  public void updateData(ArrayList paramArrayList)
  {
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
      paramView = LayoutInflater.from(this.context).inflate(2131492953, paramViewGroup, false);
    VodDataInfo info = (VodDataInfo)items.get(paramInt);
    this.imageLoader.displayImage(info.getPic(), (ImageView)paramView.findViewById(2131297131), this.displayOptions);
    ((TextView)paramView.findViewById(2131297130)).setText(info.getTitle());
    ((TextView)paramView.findViewById(2131297135)).setText(info.getState());
    ((TextView)paramView.findViewById(2131297133)).setText(info.getScore());
    return paramView;
  }
}
