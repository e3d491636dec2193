/*
 * Feeds a ListView of menu options in which one int type decides both how each item becomes text
 * and which static VideoController index marks the current option. Items for type 0 are VideoInfo
 * objects shown by title, and other types show the item's string form. Each row gets the normal
 * color first and switches to the current color when its position equals the index chosen for the
 * type. Row views are reused through a SimpleTextHolder kept in the view's tag.
 */
package app.vod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmerio.video.R;
import com.garmerio.video.vod.domain.VideoInfo;
import com.garmerio.video.vod.player.controller.VideoController;

import java.util.List;

public class SimpleTextAdapter extends BaseAdapter
{
  public Context context;
  public List items;
  /**
   * The values 0 to 6 select a VideoController field in getView; any other value leaves the
   * current index at 0.
   */
  public int type;

  public SimpleTextAdapter(Context paramContext, List paramList, int paramInt)
  {
    this.context = paramContext;
    this.items = paramList;
    this.type = paramInt;
  }

  @Override
  public int getCount()
  {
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
    SimpleTextAdapter.SimpleTextHolder localSimpleTextHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.context).inflate(R.layout.item_simple_text, paramViewGroup, false);
      localSimpleTextHolder = new SimpleTextAdapter.SimpleTextHolder();
      localSimpleTextHolder.textView = paramView.findViewById(R.id.tv_simple_text);
      paramView.setTag(localSimpleTextHolder);
    }
    else
    {
      localSimpleTextHolder = (SimpleTextAdapter.SimpleTextHolder)paramView.getTag();
    }
    // Concatenating with "" turns a null value into the text "null" and calls toString on anything
    // else.
    if (this.type == 0)
      localSimpleTextHolder.textView.setText("" + ((VideoInfo)this.items.get(paramInt)).title);
    else
      localSimpleTextHolder.textView.setText("" + this.items.get(paramInt));
    // The color is reset to normal first because a reused view may still carry the current color
    // from another row.
    localSimpleTextHolder.textView.setTextColor(this.context.getResources().getColor(R.color.menu_text_normal));
    // With an unknown type, i stays 0, so the first row is drawn as current.
    int i = 0;
    switch (this.type)
    {
    case 0:
      i = VideoController.sourceIndex;
      break;
    case 1:
      i = VideoController.speedIndex;
      break;
    case 2:
      i = VideoController.screenScaleIndex;
      break;
    case 3:
      i = VideoController.decoderIndex;
      break;
    case 4:
      i = VideoController.playerTypeIndex;
      break;
    case 5:
      i = VideoController.defaultSpeed;
      break;
    case 6:
      i = VideoController.defaultIndex;
      break;
    default:
      break;
    }
    // For type 1 with speedIndex 2, the third row gets the current color.
    if (i == paramInt)
      localSimpleTextHolder.textView.setTextColor(this.context.getResources().getColor(R.color.menu_text_current));
    // The background is cleared on every call, whether the view is new or reused.
    paramView.setBackgroundResource(android.R.color.transparent);
    return paramView;
  }

  public static class SimpleTextHolder
  {
    public TextView textView;
  }
}
