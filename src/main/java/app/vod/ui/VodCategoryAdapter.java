/*
 * RecyclerView adapter for category names. updateData replaces the list and the selected index;
 * each bound row shows its name and is marked selected when its position matches, and focus or a
 * click on a row is passed to the OnCategoryClickListener by position. Selection is separate from
 * focus: one row can be focused while another shows as selected.
 */
package app.vod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import com.garmerio.video.vod.domain.VodTypeBean;

import java.util.ArrayList;

/** 首页视频分类: one focusable name per category. */
public class VodCategoryAdapter extends RecyclerView.Adapter<VodCategoryAdapter.CategoryHolder> {

    public interface OnCategoryClickListener {
        /**
         * Called only when a row gains focus, not when it loses it.
         */
        void onFocusMove(int position);

        void onItemClick(int position);
    }

    public final Context context;
    public final OnCategoryClickListener listener;
    public ArrayList<VodTypeBean> categories = new ArrayList<>();
    public int selectedIndex;

    // The boolean arguments are taken as the callers give them; this row shows names only.
    public VodCategoryAdapter(Context context, OnCategoryClickListener listener, boolean showLogo) {
        this.context = context;
        this.listener = listener;
    }

    /** New categories; the one at selectedIndex is shown selected. */
    public void updateData(ArrayList<VodTypeBean> categories, int selectedIndex, boolean loaded) {
        // The list is kept by reference, not copied; a null list shows no rows.
        this.categories = categories;
        // A value outside 0..size-1, such as -1, marks no row as selected.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_vod_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, final int position) {
        holder.nameView.setText(categories.get(position).getName());
        holder.nameView.setSelected(position == selectedIndex);
        // Listeners are set again on every bind because they capture this binding's position; a
        // recycled holder would otherwise report its old row.
        holder.nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listener.onFocusMove(position);
                }
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not search the view tree.
         */
        public final TextView nameView;

        public CategoryHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_category_name);
        }
    }
}
