/*
 * Shows the blocked users in a list and reports a tap or a long press on a row to one listener,
 * which decides what to do with that user. It reuses the users list row and its view holder, with
 * the right arrow hidden.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the blocked users list; a tap reports the user to unblock.
 */
public class BlockedRecyclerAdapter extends RecyclerView.Adapter<UsersRecyclerViewAdapter.ViewHolder> {

    /**
     * Either callback gets the user of the row that was pressed; with no listener set, presses do
     * nothing.
     */
    public interface OnItemClickedListener {
        void onItemClicked(UserModel user);
        void onItemLongClicked(UserModel user);
    }

    private List<UserModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public BlockedRecyclerAdapter(List<UserModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    /**
     * Clears and refills the list it already holds, which is the list given to the constructor, so
     * that caller's list changes too; a new list is made only when none is held.
     */
    public void setData(List<UserModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * List.remove matches by equals and drops the first match; when none matches the list stays as
     * it was, but the view is still refreshed.
     */
    public void removeItem(UserModel user) {
        data.remove(user);
        notifyDataSetChanged();
    }

    @Override
    public UsersRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsersRecyclerViewAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_users, parent, false));
    }

    @Override
    public void onBindViewHolder(UsersRecyclerViewAdapter.ViewHolder holder, int position) {
        final UserModel user = data.get(position);
        holder.bindModel(user);
        holder.rightArrow.setVisibility(View.GONE);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onItemClicked(user);
            }
        });
        holder.parentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onItemLongClicked(user);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
