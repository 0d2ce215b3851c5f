/*
 * Lists chat groups, showing each group's name, description and a composite avatar drawn by a
 * GroupsAvatarManage. Each row holder owns its own avatar manager, tied to the row's avatar
 * container when the holder is created. On each bind the manager is reset and then given the new
 * group. Tapping a row passes its GroupModel to the optional OnItemClickedListener.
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
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.utils.GroupsAvatarManage;

import java.util.ArrayList;
import java.util.List;

public class GroupsRecyclerViewAdapter extends RecyclerView.Adapter<GroupsRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference, so setData and addData change the list passed to the constructor.
     */
    private List<GroupModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public GroupsRecyclerViewAdapter(List<GroupModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        this.onItemClickedListener = listener;
    }

    public void setData(List<GroupModel> data) {
        if(this.data==null) this.data = new ArrayList<>();
        // Clears the list and copies in the new items, then redraws the whole list.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<GroupModel> data) {
        if(this.data==null) this.data = new ArrayList<>();
        // The new rows start at the old size. For example, 10 existing groups plus 4 new ones are
        // inserted as positions 10 to 13.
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
        // The group is declared final so the click handler captures this bound group, not a later
        // one.
        final GroupModel group = data.get(position);
        holder.name.setText(group.name);
        holder.desc.setText(group.description);

        // Resetting first clears any avatar left from the group this recycled row showed before.
        holder.groupAvatarManage.resetViews();
        holder.groupAvatarManage.setGroupsAvatar(group);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener has been set.
                if (onItemClickedListener != null) onItemClickedListener.onItemClicked(group);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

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
            // Each holder gets its own avatar manager, bound once to this row's avatar container
            // and its context.
            groupAvatarManage = new GroupsAvatarManage();
            groupAvatarManage.setViews(groupAvatarRl, groupAvatarRl.getContext());
        }
    }

    public interface OnItemClickedListener {
        void onItemClicked(GroupModel group);
    }

}
