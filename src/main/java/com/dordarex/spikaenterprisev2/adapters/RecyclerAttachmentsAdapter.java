/*
 * Binds file messages into the item_attachment grid cell, choosing between a loaded picture and a
 * fixed icon by MIME type through the Utils checks. The tap handler repeats the same MIME checks
 * in the same order to pick the action. The data list is only read; the adapter offers no way to
 * change it. Each bind resets the cell's image, title, loader and scale type, because recycled
 * cells move between image and non-image messages.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.preview.MultiImagePreviewActivity;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.util.List;

/**
 * Grid of a room's file messages. Images show their picture, other files an icon and their name;
 * a tap opens the file the same way the chat does. Downloads need the context to be an Activity.
 */
public class RecyclerAttachmentsAdapter extends RecyclerView.Adapter<RecyclerAttachmentsAdapter.ViewHolder> {

    /**
     * Used both to inflate cells and to start previews; the download branch casts it to Activity.
     */
    private Context context;
    private List<Message> data;

    public RecyclerAttachmentsAdapter(Context context, List<Message> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message message = data.get(position);
        // Read through message.file.file, so a message without file data makes this line throw a
        // NullPointerException.
        final String mimeType = message.file.file.mimeType;
        holder.title.setText(message.file.file.name);
        // Clears the previous picture first, so a recycled cell never shows another message's
        // image while the new one loads or after an icon is set.
        holder.image.setImageDrawable(null);

        // Image cells hide the title, crop the picture to fill the cell and show the progress bar,
        // which is handed to the loader together with -1 as its default image argument.
        if (Utils.isMimeTypeImage(mimeType)) {
            holder.title.setVisibility(View.GONE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.loading.setVisibility(View.VISIBLE);
            UtilsImage.setImageWithLoader(holder.image, -1, holder.loading, Utils.getFileUrlFromId(message.file.file.id));
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            // Video is checked before audio; a file that is neither gets the generic file icon.
            if (Utils.isMimeTypeVideo(mimeType)) holder.image.setImageResource(R.drawable.ic_favorite_play_video);
            else if (Utils.isMimeTypeAudio(mimeType)) holder.image.setImageResource(R.drawable._m_ic_play);
            else holder.image.setImageResource(R.drawable.ic_favorite_file);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These checks follow the bind order, so a cell's icon and its tap action always
                // match.
                if (Utils.isMimeTypeImage(mimeType)) {
                    MultiImagePreviewActivity.start(context, message.roomID, message.file.file);
                } else if (Utils.isMimeTypeVideo(mimeType)) {
                    Utils.showVideoPreview(context, message.file);
                } else if (Utils.isMimeTypeAudio(mimeType)) {
                    Utils.showAudioPreview(context, message.file);
                } else {
                    // The cast throws ClassCastException when the context is not an Activity.
                    Utils.downloadFile(message, (Activity) context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the cell's three views once per inflated cell, so binding does no repeated
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ProgressBar loading;
        TextView title;

        ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            loading = (ProgressBar) v.findViewById(R.id.pbLoadingImage);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}
