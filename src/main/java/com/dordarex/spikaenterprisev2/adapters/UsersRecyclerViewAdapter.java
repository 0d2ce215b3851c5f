/*
 * Binds UserModel lists into the item_users row and defines the ViewHolder that the muted and
 * mixed user, group and room adapters in this package reuse. The holder's bindModel picks the
 * title, description, avatar URL, placeholder and online dot by the model's class, so one layout
 * serves users, groups and rooms. setData and addData change the held list in place; taps and long
 * taps report the bound user to one listener. The right arrow's visibility is fixed at
 * construction for every row.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for user lists (users tab, group members). A tap opens the user, a long tap reports the
 * user for the options dialog.
 */
public class UsersRecyclerViewAdapter extends RecyclerView.Adapter<UsersRecyclerViewAdapter.ViewHolder> {

    /**
     * Both callbacks receive the user bound to the row that was touched.
     */
    public interface OnItemClickedListener {
        void onItemClicked(UserModel user);
        void onItemLongClicked(UserModel user);
    }

    private List<UserModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;
    /**
     * Starts as false; the two-argument constructor passes false explicitly as well.
     */
    private boolean showRightArrow = false;

    /**
     * Delegates to the three-argument constructor with the right arrow hidden.
     */
    public UsersRecyclerViewAdapter(List<UserModel> data, Context context) {
        this(data, false, context);
    }

    public UsersRecyclerViewAdapter(List<UserModel> data, boolean showRightArrow, Context context) {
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
    public void setData(List<UserModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the new range, e.g. 30 held plus 10 added reports positions 30 to
     * 39 as inserted.
     */
    public void addData(List<UserModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        int preSize = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(preSize, data.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_users, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserModel user = data.get(position);
        holder.bindModel(user);
        // Set on every bind, since a recycled row's arrow could otherwise keep a visibility that
        // no longer matches this adapter's setting.
        holder.rightArrow.setVisibility(showRightArrow ? View.VISIBLE : View.GONE);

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
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Package-private and static, so the other adapters in this package can create and bind it
     * without an instance of this adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, desc;
        ProgressBar progressForAvatar;
        ImageView avatar, rightArrow;
        View viewOnlineStatus;
        RelativeLayout parentView;

        ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.nameOfUser);
            desc = (TextView) v.findViewById(R.id.descOfUser);
            progressForAvatar = (ProgressBar) v.findViewById(R.id.avatarProgressBar);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            rightArrow = (ImageView) v.findViewById(R.id.rightArrow);
            viewOnlineStatus = v.findViewById(R.id.viewOnlineStatus);
            parentView = (RelativeLayout) v.findViewById(R.id.parentView);
        }

        /**
         * Shows name, description, avatar and online state of a UserModel, GroupModel or
         * RoomModel; the blocked, muted and forward-target lists use this row too.
         */
        void bindModel(Object model) {
            String title, description, url;
            // Groups and rooms keep the group placeholder; only users switch to the male one.
            int defaultAvatar = R.drawable.avatar_group;
            // Only users can show the online dot, and only when onlineStatus is exactly 1.
            boolean online = false;
            if (model instanceof UserModel) {
                UserModel user = (UserModel) model;
                title = user.name;
                description = user.description;
                url = Utils.getAvatarUrl(user);
                defaultAvatar = R.drawable.avatar_male;
                online = user.onlineStatus == 1;
            } else if (model instanceof GroupModel) {
                GroupModel group = (GroupModel) model;
                title = group.name;
                description = group.description;
                url = Utils.getGroupUrl(group);
            } else {
                RoomModel room = (RoomModel) model;
                title = room.name;
                description = room.description;
                url = Utils.getRoomUrl(room);
            }
            name.setText(title);
            desc.setText(description);
            // A null or empty description hides the line, so the name stands alone in the row.
            desc.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
            viewOnlineStatus.setVisibility(online ? View.VISIBLE : View.GONE);

            // The spinner is shown and the old image cleared before loading, so a recycled row
            // does not show the previous avatar; the spinner and the placeholder are handed to the
            // loader.
            progressForAvatar.setVisibility(View.VISIBLE);
            avatar.setImageDrawable(null);
            UtilsImage.setImageWithLoader(avatar, defaultAvatar, progressForAvatar, url);
        }
    }
}
