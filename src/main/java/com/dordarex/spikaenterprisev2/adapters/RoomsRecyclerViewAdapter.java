/*
 * Binds RoomModel items into rows showing name and description, and draws each room's avatar
 * through a GroupsAvatarManage owned by the row's view holder. setData replaces the contents and
 * redraws every row, while addData appends and notifies only the inserted range, which keeps
 * existing rows in place when further pages arrive. A row tap hands the bound room to the listener
 * set with setListener.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.utils.GroupsAvatarManage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the rooms list. It shares the group row layout (item_groups) and its split avatar,
 * with one listener for row taps.
 */
public class RoomsRecyclerViewAdapter extends RecyclerView.Adapter<RoomsRecyclerViewAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list by reference, so setData and addData modify that
     * same list.
     */
    private List<RoomModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public RoomsRecyclerViewAdapter(List<RoomModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        this.onItemClickedListener = listener;
    }

    /**
     * A null list is created first; the contents are then cleared and refilled, and every row is
     * redrawn.
     */
    public void setData(List<RoomModel> data) {
        if(this.data==null) this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current last item and reports only that range: with 20 rows held and 10
     * added, positions 20 to 29 are reported as inserted.
     */
    public void addData(List<RoomModel> data) {
        if(this.data==null) this.data = new ArrayList<>();
        int preSize = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(preSize, data.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_groups, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The room is captured as a final local, so the click reports the room bound at this
        // moment.
        final RoomModel room = data.get(position);
        holder.name.setText(room.name);
        holder.desc.setText(room.description);

        // Resets the avatar views before setting the new room so a recycled row shows no leftover
        // avatar.
        holder.groupAvatarManage.resetViews();
        holder.groupAvatarManage.setGroupsAvatar(room);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onItemClicked(room);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each holder creates its own GroupsAvatarManage for its avatar container, so every row has
     * its own avatar manager.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, desc;
        RelativeLayout parentView, groupAvatarRl;
        GroupsAvatarManage groupAvatarManage;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.nameOfGroup);
            desc = (TextView) v.findViewById(R.id.descOfGroup);
            parentView = (RelativeLayout) v.findViewById(R.id.parentView);
            groupAvatarRl = (RelativeLayout) v.findViewById(R.id.rlAvatarGroup);
            groupAvatarManage = new GroupsAvatarManage();
            // The views are handed over once here, so binding only has to reset them and set the
            // room.
            groupAvatarManage.setViews(groupAvatarRl, groupAvatarRl.getContext());
        }
    }

    /**
     * Only plain taps are reported; this adapter sets no long-click handler.
     */
    public interface OnItemClickedListener {
        void onItemClicked(RoomModel room);
    }

}
