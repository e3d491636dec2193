/*
 * Shows goods in a RecyclerView, where one list may hold either VIP package entries or points-shop
 * entries. Each row shows a name and a price taken from whichever type the item is. A row click
 * reaches the listener as the row's current adapter position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerio.video.R;
import com.garmerio.video.domain.ShopBean;
import com.garmerio.video.domain.VipMsgBean;

import java.util.List;

/** 商品列表: VIP 套餐 (VipMsgBean.GoodsDTO) 或积分商品 (ShopBean). */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.Holder> {
    private final Context context;
    private final List items;
    private final OnItemClickListener listener;

    public GoodsAdapter(Context context, List items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Object item = items.get(position);
        // Any item that is not a VIP package is cast to ShopBean, so an item of any other type
        // throws ClassCastException here.
        if (item instanceof VipMsgBean.GoodsDTO) {
            holder.name.setText(((VipMsgBean.GoodsDTO) item).getGname());
            holder.price.setText(String.valueOf(((VipMsgBean.GoodsDTO) item).getGmoney()));
        } else {
            holder.name.setText(((ShopBean) item).getFname());
            holder.price.setText(((ShopBean) item).getVnumber());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // follows moves. It is RecyclerView.NO_POSITION (-1) if the row was removed before
                // the click was handled.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.goods_name);
            price = view.findViewById(R.id.goods_price);
        }
    }
}
