/*
 * Shows a RecyclerView list of episode names, each read from a VideoList item's getShow(), with
 * one entry drawn as highlighted. The highlight lives in two fields, selectedIndex and
 * selectedView. Binding paints the row whose position equals selectedIndex and stores its
 * TextView. A click repaints the stored view as normal, paints the clicked row, reports the
 * position to the listener and then updates both fields. setItems must supply a list before any
 * rows appear, and setListener must be called before the first click or focus, because both
 * handlers call the listener directly.
 */
package app.vod.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import com.garmerio.video.vod.domain.VideoList;

import java.util.List;

import security.SecurityGuard;

public class EpisodeAdapter extends RecyclerView.Adapter
{
  public Activity activity;
  public List items;
  public ItemActionListener listener;
  /**
   * -1 matches no position, so no row is highlighted until setItems or select sets an index.
   */
  public int selectedIndex = -1;
  /**
   * Holds the TextView last painted as selected, so the next click or select can repaint it as
   * normal without a rebind.
   */
  public TextView selectedView = null;

  public EpisodeAdapter(Activity paramActivity)
  {
	SecurityGuard.check(paramActivity);
	this.activity = paramActivity;
  }

  @Override
  public int getItemCount()
  {
    // Before setItems the list is null, and this returns an empty count instead of throwing.
    if (this.items == null)
      return 0;
    return this.items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    bindEpisode((EpisodeHolder)paramViewHolder, paramInt);
  }

  public void bindEpisode(EpisodeHolder paramEpisodeHolder, final int position)
  {
    paramEpisodeHolder.nameView.setText(((VideoList)this.items.get(position)).getShow());

    // Both branches set the background and the text color because a reused holder keeps the look
    // of the row it showed before.
    if (this.selectedIndex == position)
    {
      paramEpisodeHolder.nameView.setBackgroundResource(R.drawable.episode_bg_selected);
      paramEpisodeHolder.nameView.setTextColor(Color.BLACK);
      this.selectedView = paramEpisodeHolder.nameView;
    }
    else
    {
      paramEpisodeHolder.nameView.setBackgroundResource(R.drawable.item_bg_normal);
      paramEpisodeHolder.nameView.setTextColor(Color.WHITE);
    }

    paramEpisodeHolder.nameView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        // Only a different, previously highlighted row is reset; clicking the row that is already
        // selected skips this and just paints it again.
        if ((EpisodeAdapter.this.selectedView != null) && (EpisodeAdapter.this.selectedIndex != position))
        {
          EpisodeAdapter.this.selectedView.setBackgroundResource(R.drawable.item_bg_normal);
          EpisodeAdapter.this.selectedView.setTextColor(Color.WHITE);
        }

        paramEpisodeHolder.nameView.setBackgroundResource(R.drawable.episode_bg_selected);
        paramEpisodeHolder.nameView.setTextColor(Color.BLACK);
        // The listener runs before the fields change, so during onItemClick selectedIndex still
        // holds the previous position.
        EpisodeAdapter.this.listener.onItemClick(position);
        EpisodeAdapter.this.selectedView = paramEpisodeHolder.nameView;
        EpisodeAdapter.this.selectedIndex = position;
      }
    });
    // Focus is watched on itemView while clicks go to nameView; gaining focus only notifies the
    // listener and does not move the highlight.
    paramEpisodeHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View paramView, boolean hasFocus)
      {
        if (hasFocus)
          EpisodeAdapter.this.listener.onItemFocus(position);
      }
    });
  }

  @Override
  public EpisodeHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(activity).inflate(R.layout.item_episode, paramViewGroup, false);
    return new EpisodeHolder(localView);
  }

  /**
   * An index inside the list is kept, and anything at or past the end falls back to 0: a 3-item
   * list with paramInt 5 selects 0. A negative value also passes the check, so -1 leaves no row
   * highlighted.
   */
  public void setItems(List paramList, int paramInt)
  {
    this.items = paramList;
    if (paramList.size() > paramInt)
      this.selectedIndex = paramInt;
    else
      this.selectedIndex = 0;
    notifyDataSetChanged();
  }

  public void setListener(ItemActionListener paramItemActionListener)
  {
    this.listener = paramItemActionListener;
  }

  /**
   * The old highlight is repainted at once through the stored view, and then notifyItemChanged
   * rebinds only the new position, which paints it and stores its view.
   */
  public void select(int paramInt)
  {
    if ((this.selectedView != null) && (this.selectedIndex != paramInt))
    {
      this.selectedView.setBackgroundResource(R.drawable.item_bg_normal);
      this.selectedView.setTextColor(Color.WHITE);
    }
    this.selectedIndex = paramInt;
    notifyItemChanged(this.selectedIndex);
  }

  public static class EpisodeHolder extends RecyclerView.ViewHolder
  {
    public TextView nameView;

    public EpisodeHolder(View paramView)
    {
      super(paramView);
      this.nameView = paramView.findViewById(R.id.tv_episode_name);
    }
  }
}
