/*
 * Shows a RecyclerView list of VodUrl titles in which one entry is drawn in the selected color,
 * and gaining focus scrolls the list to keep a neighbouring row visible. The highlight is tracked
 * by selectedIndex and selectedView. Binding colors the row at selectedIndex and stores its view.
 * A click turns the stored view white, colors the clicked row, updates both fields and then calls
 * OnUrlSelectListener. setItems and select change the index from code and rebind every row.
 */
package app.vod.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import com.garmerio.video.vod.domain.VodUrl;

import java.util.List;

import security.SecurityGuard;

public class VodUrlListAdapter extends RecyclerView.Adapter
{
  public Activity activity;
  public OnUrlSelectListener callback;
  public List items;
  /**
   * Starts at 0, so the first row is highlighted before any selection is made.
   */
  public int selectedIndex = 0;
  public TextView selectedView = null;

  public VodUrlListAdapter(Activity paramActivity, OnUrlSelectListener paramOnUrlSelectListener)
  {
    this.activity = paramActivity;
    this.callback = paramOnUrlSelectListener;
    SecurityGuard.check(paramActivity);
  }

  @Override
  public int getItemCount()
  {
    // A null list, before setItems is called, counts as empty.
    if (this.items == null)
      return 0;
    return this.items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    bindUrl((UrlHolder)paramViewHolder, paramInt);
  }

  public void bindUrl(UrlHolder paramUrlHolder, final int position)
  {
    paramUrlHolder.textView.setText(((VodUrl)items.get(position)).getTitle());
    // Both branches set the color because a reused holder keeps the color of the row it showed
    // before.
    if (position == this.selectedIndex)
    {
      paramUrlHolder.textView.setTextColor(activity.getResources().getColor(R.color.url_text_selected));
      this.selectedView = paramUrlHolder.textView;
    }
    else
    {
      paramUrlHolder.textView.setTextColor(Color.WHITE);
    }
    paramUrlHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View paramView, boolean hasFocus)
      {
        if (hasFocus)
        {
          // Scroll one row past the focused one, toward the nearer edge
          RecyclerView localRecyclerView = (RecyclerView)paramView.getParent();
          LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)localRecyclerView.getLayoutManager();
          int i = localLinearLayoutManager.getPosition(paramView);
          // With visible rows 0 to 6, middle is 3. Focus on row 2 scrolls to 1, and focus on row 3
          // scrolls to 4.
          int middle = (localLinearLayoutManager.findFirstVisibleItemPosition() + localLinearLayoutManager.findLastVisibleItemPosition()) / 2;
          if (i < middle)
          {
            if (i > 0)
              i--;
          }
          else
          {
            i++;
          }
          localRecyclerView.smoothScrollToPosition(i);
        }
      }
    });
    paramUrlHolder.textView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        // Only a different, previously selected row is turned white.
        if ((VodUrlListAdapter.this.selectedView != null) && (VodUrlListAdapter.this.selectedIndex != position))
          VodUrlListAdapter.this.selectedView.setTextColor(Color.WHITE);
        paramUrlHolder.textView.setTextColor(VodUrlListAdapter.this.activity.getResources().getColor(R.color.url_text_selected));
        VodUrlListAdapter.this.selectedView = paramUrlHolder.textView;
        // Both fields are updated before the callback, so the listener already sees the new
        // selectedIndex.
        VodUrlListAdapter.this.selectedIndex = position;
        VodUrlListAdapter.this.callback.onUrlSelected(position);
      }
    });
  }

  @Override
  public UrlHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(activity).inflate(R.layout.item_vod_url_list, paramViewGroup, false);
    return new UrlHolder(localView);
  }

  /**
   * The index is stored without a range check, so a value outside the list highlights no row.
   */
  public void setItems(List paramList, int paramInt)
  {
    this.items = paramList;
    this.selectedIndex = paramInt;
    notifyDataSetChanged();
  }

  /**
   * The full rebind repaints every visible row, so the old highlight is cleared by binding rather
   * than through selectedView.
   */
  public void select(int paramInt)
  {
    this.selectedIndex = paramInt;
    notifyDataSetChanged();
  }

  public static abstract interface OnUrlSelectListener
  {
    /**
     * The position is the adapter position of the clicked row.
     */
    public abstract void onUrlSelected(int position);
  }

  public class UrlHolder extends RecyclerView.ViewHolder
  {
    public TextView textView;

    public UrlHolder(View paramView)
    {
      super(paramView);
      this.textView = paramView.findViewById(R.id.tv_url_item);
    }
  }
}
