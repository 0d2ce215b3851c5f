/*
 * Binds Message search results into rows that show a title built from the sender and the place of
 * posting, the creation time, a short text of the message and the sender's avatar. setData,
 * addData and removeAllData change the held list in place; addData notifies only the appended
 * range, so existing rows stay when more results are loaded. Each row has three tap targets whose
 * handlers pass the bound message to one listener; without a listener they do nothing.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for message search results. A row tap opens the content, the chat button opens the
 * message in its chat, and the forward button forwards it.
 */
public class SearchMessageRecyclerViewAdapter extends RecyclerView.Adapter<SearchMessageRecyclerViewAdapter.ViewHolder> {

    /**
     * One callback per tap target of a row; each receives the message bound to that row.
     */
    public interface OnItemClickedListener {
        void onItemClicked(Message itemModel);
        void onIconClicked(Message itemModel);
        void onForward(Message itemModel);
    }

    /**
     * The constructor stores the caller's list by reference, so the data methods below modify that
     * list.
     */
    private List<Message> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public SearchMessageRecyclerViewAdapter(List<Message> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        onItemClickedListener = listener;
    }

    /**
     * A null list is created first; the contents are then replaced and every row is redrawn.
     */
    public void setData(List<Message> data) {
        if (this.data == null) this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends and reports positions preSize up to preSize plus the count minus one as inserted,
     * e.g. 15 held plus 5 new reports positions 15 to 19.
     */
    public void addData(List<Message> data) {
        if (this.data == null) this.data = new ArrayList<>();
        int preSize = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(preSize, data.size());
    }

    /**
     * Leaves an empty, non-null list and redraws, so getItemCount returns 0 afterwards and later
     * addData calls start at position 0.
     */
    public void removeAllData() {
        if (data == null) data = new ArrayList<>();
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message message = data.get(position);

        // Room before group, and neither means a direct message, as in the in-app notification.
        String title = message.user != null ? message.user.name : "";
        // Example: a sender named X posting in room R gives "X", the posted_in_room text and "R"
        // joined by spaces; with no sender the title starts with a space.
        if (message.room != null) {
            title += " " + context.getString(R.string.posted_in_room) + " " + message.room.name;
        } else if (message.group != null) {
            title += " " + context.getString(R.string.posted_in_group) + " " + message.group.name;
        }
        holder.name.setText(title);
        // Day and month have no leading zeros, the year is followed by a dot, then comes a 24-hour
        // time.
        holder.created.setText(Utils.generateDate("d.M.yyyy. HH:mm", message.created));
        holder.message.setText(Utils.generateLastMessageText(message, context.getResources()));

        // Cleared first so a recycled row does not keep the previous sender's picture; avatar_male
        // is the placeholder and no progress bar is passed to the loader.
        holder.avatar.setImageDrawable(null);
        UtilsImage.setImageWithLoader(holder.avatar, R.drawable.avatar_male, null, Utils.getAvatarUrl(message.user));

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onItemClicked(message);
            }
        });
        holder.openInChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onIconClicked(message);
            }
        });
        holder.forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickedListener != null) onItemClickedListener.onForward(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * openInChat is the view with the id tvPinnedLocation, so look it up by that id when
         * changing the layout.
         */
        TextView name, created, message, openInChat, forward;
        ImageView avatar;
        View parentView;

        ViewHolder(View v) {
            super(v);
            parentView = v.findViewById(R.id.parentView);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.nameOfUser);
            created = (TextView) v.findViewById(R.id.tvMessageCreated);
            message = (TextView) v.findViewById(R.id.tvMessage);
            openInChat = (TextView) v.findViewById(R.id.tvPinnedLocation);
            forward = (TextView) v.findViewById(R.id.tvForward);
        }
    }
}
