/*
 * Shows a RecyclerView list of strings in which clicking a row and focusing a row both report its
 * position through OnItemSelectListener. Focus also scrolls the list so that a neighbouring row
 * stays in view. The callback is fixed in the constructor, and setItems supplies the strings. Each
 * item is cast to CharSequence when it is bound.
 */
package app.vod.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import java.util.List;

import security.SecurityGuard;

public class ItemSelectAdapter extends RecyclerView.Adapter
{
  public Activity activity;
  public OnItemSelectListener callback;
  public List items;
  public boolean enabled = true;

  public ItemSelectAdapter(Activity paramActivity, OnItemSelectListener paramOnItemSelectListener)
  {
    this.activity = paramActivity;
    this.callback = paramOnItemSelectListener;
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
    bindItem((SelectHolder)paramViewHolder, paramInt);
  }

  public void bindItem(SelectHolder paramSelectHolder, final int position)
  {
    // Items must be CharSequence values; any other type fails this cast when the row is bound.
    paramSelectHolder.textView.setText((CharSequence)this.items.get(position));
    paramSelectHolder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        ItemSelectAdapter.this.callback.onItemSelected(position);
      }
    });
    paramSelectHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View paramView, boolean hasFocus)
      {
        // Moving focus with keys or a remote calls onItemSelected just as a click does, so the
        // listener may be called for every row passed over.
        if (hasFocus)
        {
          ItemSelectAdapter.this.callback.onItemSelected(position);
          // Scroll one row past the focused one, toward the nearer edge
          RecyclerView localRecyclerView = (RecyclerView)paramView.getParent();
          LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)localRecyclerView.getLayoutManager();
          int i = localLinearLayoutManager.getPosition(paramView);
          // With visible rows 4 to 10, middle is 7. Focus on row 5 scrolls to 4, and focus on row
          // 8 scrolls to 9. Row 0 is not decremented, so the target never goes below 0.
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
  }

  @Override
  public SelectHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(activity).inflate(R.layout.item_select, paramViewGroup, false);
    return new SelectHolder(localView);
  }

  /**
   * Replaces the whole list and rebinds every row.
   */
  public void setItems(List paramList)
  {
    this.items = paramList;
    notifyDataSetChanged();
  }

  public static abstract interface OnItemSelectListener
  {
    /**
     * The position is the adapter position of the row that was clicked or that gained focus.
     */
    public abstract void onItemSelected(int position);
  }

  public class SelectHolder extends RecyclerView.ViewHolder
  {
    public TextView textView;

    public SelectHolder(View paramView)
    {
      super(paramView);
      this.textView = paramView.findViewById(R.id.tv_item_select);
    }
  }
}
