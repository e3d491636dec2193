/*
 * Shows a RecyclerView of text buttons, with each item cast to CharSequence. A click stores the
 * position in selectedIndex and then passes the clicked TextView and its position to the listener
 * given at construction. The adapter itself does not change how a row looks, so the listener
 * receives the view to style it.
 */
package app.vod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import java.util.List;

public class TextButtonAdapter extends RecyclerView.Adapter
{
  public Context context;
  public List items;
  public OnTextClickListener listener;
  /**
   * Stays 0 until the first click.
   */
  public int selectedIndex;

  public TextButtonAdapter(Context paramContext, List paramList, TextButtonAdapter.OnTextClickListener paramOnTextClickListener)
  {
    this.context = paramContext;
    this.items = paramList;
    this.listener = paramOnTextClickListener;
  }

  @Override
  public int getItemCount()
  {
    // The list comes only from the constructor and is not null-checked, so it must be non-null.
    return this.items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    bindText((TextHolder)paramViewHolder, paramInt);
  }

  public void bindText(TextHolder paramTextHolder, final int position)
  {
    paramTextHolder.textView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        // This is set before the listener runs, so the listener can read the new value.
        TextButtonAdapter.this.selectedIndex = position;
        TextButtonAdapter.this.listener.onTextClick(paramTextHolder.textView, position);
      }
    });
    paramTextHolder.textView.setText((CharSequence)this.items.get(position));
  }

  @Override
  public TextHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.item_text_button, paramViewGroup, false);
    return new TextHolder(localView);
  }

  public static abstract interface OnTextClickListener
  {
    /**
     * textView is the clicked row's own view, passed so the listener can change it directly.
     */
    public abstract void onTextClick(TextView textView, int position);
  }

  public static class TextHolder extends RecyclerView.ViewHolder
  {
    public TextView textView;

    public TextHolder(View paramView)
    {
      super(paramView);
      this.textView = paramView.findViewById(R.id.tv_text_button);
    }
  }
}
