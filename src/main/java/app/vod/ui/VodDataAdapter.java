/*
 * Feeds a ListView or GridView of VodDataInfo tiles showing a poster loaded by Universal Image
 * Loader, a title and, optionally, a score. Whether a call reloads the content depends on
 * showTitle, the holder's boundPosition, and the showCover and firstPass pair. selectedPosition
 * alone decides which tile gets the selected backgrounds. setSelection updates the selection and
 * showTitle, asks for a rebind and then clears firstPass. The score appears only when the integer
 * stored in Hawk under the key from StringDecoder equals 1, with 0 as the default.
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
import com.orhanobut.hawk.Hawk;
import com.garmerio.video.vod.domain.VodDataInfo;

import java.util.ArrayList;
import java.util.List;

import decoder.StringDecoder;

public class VodDataAdapter extends BaseAdapter
{
  public final Context context;
  public final DisplayImageOptions displayOptions;
  public final ImageLoader imageLoader;
  public final List items;
  /**
   * This is reassigned on every getView call, so it only refers to the view being built in the
   * current call.
   */
  public VodDataHolder currentHolder;
  /**
   * -1 matches no position, so no tile is highlighted until setSelection is called.
   */
  public int selectedPosition = -1;
  /**
   * False by default; when outside code sets it, getView also reloads content during the first
   * pass together with firstPass.
   */
  public boolean showCover = false;
  /**
   * When true, every getView call reloads the poster and text; when false, only a holder that
   * moves to a new position is reloaded.
   */
  public boolean showTitle;
  public boolean showScore;
  /**
   * True until the first setSelection call.
   */
  public boolean firstPass = true;

  public VodDataAdapter(Context paramContext, ArrayList paramArrayList, ImageLoader paramImageLoader, boolean showScore)
  {
    this.context = paramContext;
    this.items = paramArrayList;
    this.imageLoader = paramImageLoader;
    this.showTitle = true;
    this.showScore = showScore;
    // The placeholder is used while loading, for an empty URI and on failure. Images are cached in
    // memory and on disk and faded in over 300 ms. RGB_565 uses 2 bytes per pixel instead of the 4
    // of ARGB_8888.
    this.displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.poster_placeholder).showImageForEmptyUri(R.drawable.poster_placeholder).showImageOnFail(R.drawable.poster_placeholder).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
  }

  public void setSelection(int paramInt, boolean showTitle)
  {
    this.selectedPosition = paramInt;
    this.showTitle = showTitle;
    notifyDataSetChanged();
    // notifyDataSetChanged only schedules the rebind, so the getView calls it triggers already see
    // firstPass as false.
    this.firstPass = false;
  }

  @Override
  public int getCount()
  {
    if (this.items == null)
      return 0;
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
    if (paramView == null)
    {
      paramView = LayoutInflater.from(context).inflate(R.layout.item_vod_data, paramViewGroup, false);
      this.currentHolder = new VodDataHolder();
      this.currentHolder.poster = paramView.findViewById(R.id.iv_data_poster);
      this.currentHolder.titleView = paramView.findViewById(R.id.tv_data_title);
      this.currentHolder.scoreView = paramView.findViewById(R.id.tv_vod_score);
      paramView.setTag(this.currentHolder);
    }
    else
    {
      this.currentHolder = ((VodDataHolder)paramView.getTag());
    }
    VodDataInfo localVodDataInfo = (VodDataInfo)this.items.get(paramInt);
    // With showTitle false, a selection change that rebinds tile 3 in the same holder skips the
    // reload. Because resetViewBeforeLoading clears the ImageView before each load, skipping it
    // keeps the poster on screen while only the backgrounds change.
    if(this.showTitle || this.currentHolder.boundPosition != paramInt){
	    this.currentHolder.boundPosition = paramInt;
	    this.imageLoader.displayImage(localVodDataInfo.getPic(), this.currentHolder.poster, this.displayOptions);
	    this.currentHolder.titleView.setText(localVodDataInfo.getTitle());
	    // Nothing here hides scoreView again, so once a holder shows a score it stays visible.
	    if( Hawk.get(StringDecoder.decode("", ""), Integer.valueOf(0)).intValue() == 1 ){
	        this.currentHolder.scoreView.setText(localVodDataInfo.getScore());
	        this.currentHolder.scoreView.setVisibility(View.VISIBLE);
	      }
    }
    
    // While both flags are true, the content is loaded again even when the holder already shows
    // this position.
    if (this.showCover && this.firstPass)
    {
      this.imageLoader.displayImage(localVodDataInfo.getPic(), this.currentHolder.poster, this.displayOptions);
      this.currentHolder.titleView.setText(localVodDataInfo.getTitle());
      if( Hawk.get(StringDecoder.decode("", ""), Integer.valueOf(0)).intValue() == 1 ){
          this.currentHolder.scoreView.setText(localVodDataInfo.getScore());
          this.currentHolder.scoreView.setVisibility(View.VISIBLE);
        }
    }
    
    // The selection styling runs on every call, outside the reload checks, so the backgrounds stay
    // correct even when the content is skipped.
    if (paramInt == this.selectedPosition)
    {
      paramView.setBackgroundResource(R.drawable.vod_item_bg_selected);
      this.currentHolder.titleView.setBackgroundResource(R.drawable.vod_title_bg_selected);
      this.currentHolder.titleView.setSelected(true);
    }
    else
    {
      paramView.setBackgroundResource(R.drawable.vod_item_bg_normal);
      this.currentHolder.titleView.setBackgroundResource(R.drawable.vod_title_bg_normal);
      this.currentHolder.titleView.setSelected(false);
    }
    return paramView;
  }

  public static class VodDataHolder
  {
    public ImageView poster;
    public TextView scoreView;
    public TextView titleView;
    /**
     * -1 never equals a real position, so a new holder always loads on its first bind.
     */
    public int boundPosition = -1;
  }
}
