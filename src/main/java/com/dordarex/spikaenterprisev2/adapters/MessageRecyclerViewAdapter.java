package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.chat.utils.VCardParser;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for the chat. The list is kept oldest first, one row per message, so adapter positions
 * are indexes into getAllMessage(). Date separators live inside the row (shown on the first
 * message of a day), and binding the top row asks the listener for older messages.
 */
public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.ViewHolder> {

    public interface OnLastItemAndOnClickListener {
        void onLastItem();
        void onClickItem(Message item);
        void onLongClick(Message item, int position);
        void onFavoriteClick(Message item, int position);
        void onAvatarClick(Message item);
    }

    /**
     * The view type follows isMine: own messages use item_message_me, all others
     * item_message_other.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_ME = 1;

    private List<Message> data;
    private User activeUser;
    private Context context;
    private OnLastItemAndOnClickListener listener;
    private String selectedMessageId;

    /**
     * Comparing instead of subtracting keeps large created values from overflowing the int result.
     * Collections.sort is stable, so equal times keep their order within the page.
     */
    private static final Comparator<Message> BY_CREATED = new Comparator<Message>() {
        @Override
        public int compare(Message m1, Message m2) {
            return m1.created < m2.created ? -1 : (m1.created == m2.created ? 0 : 1);
        }
    };

    public MessageRecyclerViewAdapter(List<Message> data, User activeUser, Context context) {
        this.data = data;
        this.activeUser = activeUser;
        this.context = context;
    }

    public void setLastItemListener(OnLastItemAndOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list; callers change its items in place and then notify.
     */
    public List<Message> getAllMessage() {
        return data;
    }

    /**
     * The server id of the newest message that has one, or "0" when none has.
     */
    public String getNewestMessageId() {
        // Unsent messages have no _id and are skipped. For a(id 5), b(id 7), c(no id), this
        // returns 7.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(data.get(i)._id)) return data.get(i)._id;
        }
        return "0";
    }

    public void setSelectedMessageId(String messageId) {
        selectedMessageId = messageId;
        notifyDataSetChanged();
    }

    public void clearMessages() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds a page in time order: older pages (isOlder true) go above the list, others below it.
     * Messages already listed are skipped, so a page requested twice is shown once.
     */
    public void addMessages(List<Message> messages, boolean isOlder) {
        // Duplicates are checked only against listed messages, not within the page itself.
        List<Message> sorted = new ArrayList<>();
        for (Message message : messages) {
            if (indexOf(message) < 0) sorted.add(message);
        }
        Collections.sort(sorted, BY_CREATED);
        if (isOlder) {
            // A range insert keeps the rows on screen where they are; the former top row is
            // redrawn because its date separator may go away.
            data.addAll(0, sorted);
            notifyItemRangeInserted(0, sorted.size());
            // Example: 20 older messages added above 30 listed insert rows 0 to 19, and the former
            // top row, now at 20, is redrawn.
            if (data.size() > sorted.size()) notifyItemChanged(sorted.size());
        } else {
            data.addAll(sorted);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the locally kept unsent messages that are not listed yet.
     */
    public void addUndeliveredMessages(List<Message> messages) {
        for (Message message : messages) {
            // These are not sorted; they go below everything listed, in the given order.
            if (indexOf(message) < 0) data.add(message);
        }
        notifyDataSetChanged();
    }

    /**
     * Catch-up after a pause or reconnect: messages already listed (e.g. delivered by the socket
     * meanwhile) are replaced, the others appended in time order.
     */
    public void addLatestMessagesWithCheck(List<Message> messages) {
        // The copy is sorted, so the caller's list keeps its order.
        List<Message> sorted = new ArrayList<>(messages);
        Collections.sort(sorted, BY_CREATED);
        for (Message message : sorted) {
            int index = indexOf(message);
            if (index < 0) {
                data.add(message);
            } else {
                // The server has it, so our own sending or unsent copy is now sent.
                message.status = data.get(index).status == 0 ? 0 : 2;
                data.set(index, message);
            }
        }
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        // Appended as the newest row without sorting, so callers add in arrival order.
        data.add(message);
        notifyItemInserted(data.size() - 1);
    }

    public void addReceivedMessage(Message message) {
        addMessage(message);
    }

    /**
     * A message just sent keeps its own status: 1 (sending) until its echo arrives, or 3 when its
     * upload already failed.
     */
    public void addSentMessage(Message message) {
        addMessage(message);
    }

    /**
     * The echo of our own message: the listed copy takes the server's id, time and file.
     */
    public void setDeliveredMessage(Message message) {
        int index = indexOf(message);
        if (index < 0) return;
        Message listed = data.get(index);
        // Fields are copied onto the listed object rather than replacing it, so its localID,
        // favourite mark and unsent path stay.
        listed._id = message._id;
        listed.created = message.created;
        // A null file in the echo keeps the local one.
        if (message.file != null) listed.file = message.file;
        listed.status = 2;
        notifyItemChanged(index);
    }

    public void setUnsentMessage(Message message) {
        int index = indexOf(message);
        if (index < 0) return;
        // Sets the failed status 3. A message that is not listed is ignored.
        data.get(index).status = 3;
        notifyItemChanged(index);
    }

    public void removeDeletedMessage(Message message) {
        int index = indexOf(message);
        if (index < 0) return;
        data.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Socket updates (e.g. a message deleted by its sender) replace the listed copies; the local
     * sending state and favourite flag are kept.
     */
    public void updateMessages(List<Message> messages) {
        for (Message message : messages) {
            int index = indexOf(message);
            if (index < 0) continue;
            Message listed = data.get(index);
            message.status = listed.status;
            // Only the local marks 2 and -2 survive; any other favorite value comes from the
            // update.
            if (listed.favorite == 2 || listed.favorite == -2) message.favorite = listed.favorite;
            data.set(index, message);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by server id, then by localID (messages not yet confirmed have no server id), then
     * by identity.
     */
    private int indexOf(Message message) {
        // The first row matching any rule wins. An empty _id or localID matches nothing, so a
        // message with neither matches only itself.
        for (int i = 0; i < data.size(); i++) {
            Message m = data.get(i);
            if (m == message
                    || (!TextUtils.isEmpty(message._id) && message._id.equals(m._id))
                    || (!TextUtils.isEmpty(message.localID) && message.localID.equals(m.localID))) return i;
        }
        return -1;
    }

    private boolean isMine(Message message) {
        // A message with no user or no user id counts as someone else's, as does every message
        // while activeUser is null.
        return message.user != null && activeUser != null && message.user._id != null && message.user._id.equals(activeUser.userID);
    }

    private boolean isSameDay(long first, long second) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(first);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(second);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns today, yesterday, or otherwise the d.M.yyyy. pattern including its trailing dot.
     */
    private String generateDateSeparator(long created) {
        long now = System.currentTimeMillis();
        if (isSameDay(created, now)) return context.getString(R.string.msg_today);
        // One day is 24 × 60 × 60 × 1000 = 86,400,000 ms; the L keeps the product a long.
        if (isSameDay(created, now - 24 * 60 * 60 * 1000L)) return context.getString(R.string.yesterday);
        return Utils.generateDate("d.M.yyyy.", created);
    }

    @Override
    public int getItemViewType(int position) {
        return isMine(data.get(position)) ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ME ? R.layout.item_message_me : R.layout.item_message_other;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Message message = data.get(position);
        // previous is null only for row 0, where newDay is true, so sameSender short-circuits
        // before reading previous.user.
        Message previous = position > 0 ? data.get(position - 1) : null;

        // The top row is the oldest message: reaching it asks for the previous page.
        if (position == 0 && listener != null) listener.onLastItem();

        // Date separator above the first message of each day.
        boolean newDay = previous == null || !isSameDay(previous.created, message.created);
        holder.date.setVisibility(newDay ? View.VISIBLE : View.GONE);
        if (newDay) holder.date.setText(generateDateSeparator(message.created));

        // Sender avatar and name only on the other side, once per run of messages from one sender.
        if (holder.avatar != null) {
            // findViewById returns null when the layout lacks a view, so a null avatar means the
            // row has no avatar or name.
            boolean sameSender = !newDay && previous.user != null && message.user != null
                    && message.user._id != null && message.user._id.equals(previous.user._id);
            // INVISIBLE keeps the avatar's space so the bubbles of one run stay aligned, while the
            // name uses GONE.
            holder.avatar.setVisibility(sameSender ? View.INVISIBLE : View.VISIBLE);
            holder.name.setVisibility(sameSender || message.user == null ? View.GONE : View.VISIBLE);
            if (!sameSender && message.user != null) {
                holder.name.setText(message.user.name);
                // Holders are recycled, so the old picture is cleared to keep the previous row's
                // avatar from showing while loading.
                holder.avatar.setImageDrawable(null);
                UtilsImage.setImageWithLoader(holder.avatar, R.drawable.avatar_male, null, Utils.getAvatarUrl(message.user));
            }
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAvatarClick(message);
                }
            });
        }

        bindContent(holder, message);

        holder.time.setText(Utils.generateDate("HH:mm", message.created));
        // The status view exists only in layouts that have it.
        if (holder.status != null) {
            // Sending and failed take precedence over seen, so a failed message always shows
            // failed.
            if (message.status == 1) holder.status.setText(R.string.msg_sending);
            else if (message.status == 3) holder.status.setText(R.string.failed);
            else if (message.seenBy != null && !message.seenBy.isEmpty()) holder.status.setText(R.string.msg_seen);
            else holder.status.setText(R.string.msg_sent);
            holder.status.setTextColor(ContextCompat.getColor(context, message.status == 3 ? R.color.red_color : R.color.best_gray));
        }

        // favorite 2 / -2 are the local marks set right after adding / removing.
        boolean favorite = message.favorite != -2 && (message.favorite == 1 || message.favorite == 2 || message.isFavorite == 1);
        holder.favorite.setVisibility(favorite ? View.VISIBLE : View.GONE);
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is used rather than the bound position because older pages
                // may have been inserted above since binding.
                if (listener != null) listener.onFavoriteClick(message, holder.getAdapterPosition());
            }
        });

        // Unsent messages have a null _id and so are not highlighted.
        holder.itemView.setBackgroundColor(message._id != null && message._id.equals(selectedMessageId)
                ? ContextCompat.getColor(context, R.color.gray_light_color) : Color.TRANSPARENT);

        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickItem(message);
            }
        });
        holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onLongClick(message, holder.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * Fills the bubble by type: 1 text, 2 file (image, video, audio, other), 3 location,
     * 4 contact, 5 sticker. Pictures go to the image view, everything else is text with an icon.
     */
    private void bindContent(ViewHolder holder, Message message) {
        String text = null;
        String imageUrl = null;
        int icon = 0;

        // A deleted message shows the deleted text whatever its type.
        if (message.deleted > 0) {
            text = context.getString(R.string.msg_deleted);
        } else if (message.type == 2) {
            if (message.file != null && message.file.file != null) {
                String mimeType = message.file.file.mimeType;
                if (Utils.isMimeTypeImage(mimeType)) {
                    imageUrl = Utils.getFileUrlFromId(message.file.file.id);
                } else {
                    text = message.file.file.name;
                    if (!TextUtils.isEmpty(message.file.file.size)) {
                        // size must be a decimal number of bytes; Long.parseLong throws
                        // NumberFormatException on anything else.
                        text += "\n" + Utils.readableFileSize(Long.parseLong(message.file.file.size));
                    }
                    if (Utils.isMimeTypeVideo(mimeType)) icon = R.drawable.ic_favorite_play_video;
                    else if (Utils.isMimeTypeAudio(mimeType)) icon = R.drawable._m_ic_play;
                    else icon = R.drawable.ic_favorite_file;
                }
            } else {
                // A file whose upload failed: only its local path is known.
                text = message.filePathForUnSentFile != null ? new File(message.filePathForUnSentFile).getName() : context.getString(R.string.file);
                icon = R.drawable.ic_favorite_file;
            }
        } else if (message.type == 3 && message.location != null) {
            imageUrl = "http://maps.google.com/maps/api/staticmap?center=" + message.location.lat + "," + message.location.lng + "&zoom=14&size=300x300&sensor=false";
            // Empty text becomes null so the text view is hidden.
            text = TextUtils.isEmpty(message.message) ? null : message.message;
        } else if (message.type == 4) {
            String[] contact = VCardParser.getNameAndFirstPhoneAndFirstEmail(message.message, context.getString(R.string.no_name));
            text = contact[0] + "\n" + contact[1] + (TextUtils.isEmpty(contact[2]) ? "" : "\n" + contact[2]);
            icon = R.drawable.ic_favorite_contact;
        } else if (message.type == 5) {
            imageUrl = message.message;
        } else {
            // This branch also covers type 1, unknown types and type 3 without a location.
            text = message.getDecryptedMessage();
            // The URL is added only when the text does not already contain it, so it is not shown
            // twice.
            if (message.attributes != null && message.attributes.linkData != null && !TextUtils.isEmpty(message.attributes.linkData.url)
                    && (text == null || !text.contains(message.attributes.linkData.url))) {
                text = (text == null ? "" : text + "\n") + message.attributes.linkData.url;
            }
            // The link preview: the title that the sender read from the linked page.
            if (message.attributes != null && message.attributes.linkData != null && !TextUtils.isEmpty(message.attributes.linkData.title)) {
                text = (text == null ? "" : text + "\n") + message.attributes.linkData.title;
            }
        }

        holder.message.setVisibility(text != null ? View.VISIBLE : View.GONE);
        holder.message.setText(text);
        holder.message.setTypeface(null, message.deleted > 0 ? Typeface.ITALIC : Typeface.NORMAL);
        // Icon 0 removes any drawable left over from a recycled row.
        holder.message.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        // The image is cleared so a recycled holder does not show the previous row's picture.
        holder.image.setImageDrawable(null);
        holder.image.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
        holder.loadingImage.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
        if (imageUrl != null) UtilsImage.setImageWithLoader(holder.image, -1, holder.loadingImage, imageUrl);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views a layout lacks stay null. Only avatar (and with it name) and status are checked before
     * use.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView date, name, message, time, status;
        ImageView avatar, image, favorite;
        ProgressBar loadingImage;
        View bubble;

        ViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.tvDateSeparator);
            name = (TextView) v.findViewById(R.id.nameOfUser);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            bubble = v.findViewById(R.id.llBubble);
            message = (TextView) v.findViewById(R.id.tvMessage);
            image = (ImageView) v.findViewById(R.id.image);
            loadingImage = (ProgressBar) v.findViewById(R.id.pbLoadingImage);
            time = (TextView) v.findViewById(R.id.tvMessageTime);
            status = (TextView) v.findViewById(R.id.tvMessageStatus);
            favorite = (ImageView) v.findViewById(R.id.ivFavorite);
        }
    }
}
