/*
 * Binds UserGroupRoomModel items into the shared user row by converting each one, according to its
 * type field, to a user, group or room model and passing that to the view holder's bindModel.
 * setData, addData and removeData change the held list in place. A tap reports the original mixed
 * model, not the converted one, to the listener. Whether the right arrow shows is fixed at
 * construction and applies to every row.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the mixed user / group / room list used to pick a chat (e.g. to forward a
 * message). Each row shows the model its type parses to: 1 user, 2 group, 3 room.
 */
public class UserGroupRoomRecyclerViewAdapter extends RecyclerView.Adapter<UsersRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickedListener {
        void onItemClicked(UserGroupRoomModel groupUserRoom);
    }

    private List<UserGroupRoomModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;
    /**
     * Applied to every row on bind; there is no setter, so it stays as given to the constructor.
     */
    private boolean showRightArrow;

    public UserGroupRoomRecyclerViewAdapter(List<UserGroupRoomModel> data, boolean showRightArrow, Context context) {
        this.data = data;
        this.showRightArrow = showRightArrow;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    /**
     * A null list is created first; the contents are then replaced and every row is redrawn.
     */
    public void setData(List<UserGroupRoomModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the new range, e.g. 10 held plus 4 added reports positions 10 to
     * 13 as inserted.
     */
    public void addData(List<UserGroupRoomModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        int preSize = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(preSize, data.size());
    }

    /**
     * Leaves an empty, non-null list and redraws every row.
     */
    public void removeData() {
        if (data == null) data = new ArrayList<>();
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public UsersRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsersRecyclerViewAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_users, parent, false));
    }

    @Override
    public void onBindViewHolder(UsersRecyclerViewAdapter.ViewHolder holder, int position) {
        final UserGroupRoomModel model = data.get(position);
        // Any type other than 2 or 3, including 1 and any unexpected value, is shown as a user.
        if (model.type == 2) holder.bindModel(model.parseGroupModel());
        else if (model.type == 3) holder.bindModel(model.parseRoomModel());
        else holder.bindModel(model.parseUserModel());
        holder.rightArrow.setVisibility(showRightArrow ? View.VISIBLE : View.GONE);

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the unconverted model, so the receiver still has its type field.
                if (onItemClickedListener != null) onItemClickedListener.onItemClicked(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
