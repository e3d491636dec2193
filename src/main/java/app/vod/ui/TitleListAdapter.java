/*
 * Shows a RecyclerView list of string titles. Each bind resets the row background to normal and
 * sends clicks to ItemActionListener.onItemClick with that row's position. The constructor runs
 * the environment check and stores the list. setListener must be called before the first click,
 * since the click handler calls the listener directly.
 */
package app.vod.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import java.util.List;

import security.SecurityGuard;

public class TitleListAdapter extends RecyclerView.Adapter
{
  public Activity activity;
  public List items;
  public ItemActionListener listener;

  public TitleListAdapter(Activity paramActivity, List paramList)
  {
    // Terminate when the environment check fails
    if (SecurityGuard.isTampered(paramActivity))
      android.os.Process.killProcess(android.os.Process.myPid());
    this.items = paramList;
    this.activity = paramActivity;
  }

  @Override
  public int getItemCount()
  {
    // A null list counts as empty.
    if (this.items == null)
      return 0;
    return this.items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    bindTitle((TitleHolder)paramViewHolder, paramInt);
  }

  public void bindTitle(TitleHolder paramTitleHolder, final int position)
  {
    paramTitleHolder.titleView.setText((CharSequence)this.items.get(position));
    // The background is reset to normal on every bind, so nothing in this adapter keeps a
    // highlighted row.
    paramTitleHolder.titleView.setBackground(activity.getResources().getDrawable(R.drawable.item_bg_normal));
    paramTitleHolder.titleView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        // The position is the one captured when the row was bound.
        TitleListAdapter.this.listener.onItemClick(position);
      }
    });
  }

  @Override
  public TitleHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(activity).inflate(R.layout.item_title_list, paramViewGroup, false);
    return new TitleHolder(localView);
  }

  public void setListener(ItemActionListener paramItemActionListener)
  {
    this.listener = paramItemActionListener;
  }

  public class TitleHolder
    extends RecyclerView.ViewHolder
  {
    public TextView titleView;

    public TitleHolder(View paramView)
    {
      super(paramView);
      this.titleView = paramView.findViewById(R.id.tv_title_item);
    }
  }
}
