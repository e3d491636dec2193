/*
 * Feeds a ListView with one text row per list item, after the constructor checks the environment.
 * getView inflates a new row on every call and casts the item to CharSequence.
 */
package app.vod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmerio.video.R;
import java.util.List;

import security.SecurityGuard;

public class StringListAdapter extends BaseAdapter
{
  public final Context context;
  public final LayoutInflater inflater;
  public List items;

  public StringListAdapter(Context paramContext, List paramList)
  {
    // Terminate when the environment check fails
    if (SecurityGuard.isTampered(paramContext))
      android.os.Process.killProcess(android.os.Process.myPid());
    this.context = paramContext;
    this.items = paramList;
    this.inflater = LayoutInflater.from(paramContext);
  }

  @Override
  public int getCount()
  {
    // The list from the constructor is used without a null check, so it must not be null.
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
    // convertView is ignored, so every call creates a new view. Inflating with a null parent also
    // drops the layout params set on the root of the row layout.
    View localView = this.inflater.inflate(R.layout.item_string_list, null);
    ((TextView)localView.findViewById(R.id.tv_string_item)).setText((CharSequence)this.items.get(paramInt));
    return localView;
  }
}
