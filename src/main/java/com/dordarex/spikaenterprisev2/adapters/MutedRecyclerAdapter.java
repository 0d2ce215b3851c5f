/*
 * Binds a mixed list of plain objects into the shared item_users row, reusing
 * UsersRecyclerViewAdapter.ViewHolder, whose bindModel picks the name, description and avatar by
 * the item's class. The held list is changed in place by setData and removeItem, and each change
 * redraws every row. Clicks and long clicks pass the bound object, unchanged, to the listener set
 * with setListener; with no listener they do nothing.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordarex.spikaenterprisev2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the muted list, which mixes UserModel, RoomModel and GroupModel items; a tap
 * reports the item to unmute.
 */
public class MutedRecyclerAdapter extends RecyclerView.Adapter<UsersRecyclerViewAdapter.ViewHolder> {

    /**
     * Both callbacks get the item exactly as it sits in the list, so the receiver has to check its
     * class itself.
     */
    public interface OnItemClickedListener {
        void onItemClicked(Object model);
        void onItemLongClicked(Object model);
    }

    /**
     * The constructor stores the caller's list by reference, so setData and removeItem also change
     * that list.
     */
    private List<Object> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public MutedRecyclerAdapter(List<Object> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    /**
     * Replaces the contents in place; a null list is created first so clear and addAll have
     * something to work on.
     */
    public void setData(List<Object> data) {
        if (this.data == null) this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the first item that equals model; an item not in the list leaves it unchanged but
     * still redraws every row.
     */
    public void removeItem(Object model) {
        data.remove(model);
        notifyDataSetChanged();
    }

    @Override
    public UsersRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsersRecyclerViewAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_users, parent, false));
    }

    @Override
    public void onBindViewHolder(UsersRecyclerViewAdapter.ViewHolder holder, int position) {
        final Object model = data.get(position);
        holder.bindModel(model);
        // The arrow is hidden on every bind in this list, because a tap here only reports the
        // item.
        holder.rightArrow.setVisibility(View.GONE);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onItemClicked(model);
            }
        });
        holder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onItemLongClicked(model);
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
