/*
 * Shows a user's saved chat messages as a scrolling list, with a different row layout for text,
 * image, audio, location, file or contact, and sticker messages. getItemViewType picks a layout
 * resource from the message type and attached MIME type. onCreateViewHolder turns that same id
 * back into the matching holder class. Each holder's bindItem first runs the shared BaseViewHolder
 * binding (header, avatar, buttons) and then fills in its own content. Clicks go to one optional
 * OnItemClickedListener. All audio rows share a single AudioCellManage, so stopAudio can halt
 * whatever is playing.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.chat.utils.VCardParser;
import com.dordarex.spikaenterprisev2.models.FavoriteModel;
import com.dordarex.spikaenterprisev2.utils.AudioCellManage;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;
import com.dordarex.spikaenterprisev2.view.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesRecyclerViewAdapter extends RecyclerView.Adapter<FavoritesRecyclerViewAdapter.BaseViewHolder> {

    private Context context;
    /**
     * Kept by reference, so setData, addData and removeObject change the same list object that was
     * passed to the constructor.
     */
    private List<FavoriteModel> data;
    private OnItemClickedListener onItemClickedListener;
    /**
     * Created lazily by the first AudioViewHolder and then shared by every audio row; it stays
     * null while no audio row has been created.
     */
    private AudioCellManage audioCellManage;

    public FavoritesRecyclerViewAdapter(List<FavoriteModel> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setListener(OnItemClickedListener listener) {
        this.onItemClickedListener = listener;
    }

    /**
     * Stops the audio clip that plays from this list, if any.
     */
    public void stopAudio() {
        // Does nothing when the list has never shown an audio row.
        if (audioCellManage != null) audioCellManage.stopPlaying();
    }

    public void setData(List<FavoriteModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        // Clears the list and copies the new items in, so the caller's list is not kept. The whole
        // list is then redrawn.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<FavoriteModel> data) {
        if (this.data == null) this.data = new ArrayList<>();
        // The new rows start at the old size. For example, with 5 items and 3 added, the rows
        // inserted are positions 5 to 7, so notifyItemRangeInserted(5, 3) is called.
        int preSize = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(preSize, data.size());
    }

    public void removeObject(FavoriteModel object){
        // List.remove(Object) drops only the first element equal to the argument. If no element
        // matches, the list is unchanged but is still redrawn.
        data.remove(object);
        notifyDataSetChanged();
    }

    public FavoriteModel getItem(int position){
        return data.get(position);
    }

    // The layout resource id doubles as the view type
    @Override
    public int getItemViewType(int position) {
        // Types 1, 3, 4 and 5 each map to a fixed layout, and any other type falls back to the
        // text layout. For type 2, an image MIME type picks the image row, an audio MIME type
        // picks the audio row, and anything else, including a missing file, picks the generic file
        // row.
        FavoriteModel favorite = getItem(position);
        int layout_id;
        switch (favorite.messageModel.type){
            case 1:
                layout_id = R.layout.item_favorites;
                break;
            case 3:
                layout_id = R.layout.item_favorites_location;
                break;
            case 4:
                layout_id = R.layout.item_favorites_file;
                break;
            case 2:
                if(favorite.messageModel.file!=null&&Utils.isMimeTypeImage(favorite.messageModel.file.file.mimeType)) {
                    layout_id = R.layout.item_favorites_image;
                }else if(favorite.messageModel.file!=null&&Utils.isMimeTypeAudio(favorite.messageModel.file.file.mimeType)) {
                    layout_id = R.layout.item_favorites_audio;
                } else {
                    layout_id = R.layout.item_favorites_file;
                }
                break;
            case 5:
                layout_id = R.layout.item_favorites_stickers;
                break;
            default:
                layout_id = R.layout.item_favorites;
                break;
        }
        return layout_id;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is itself a layout id, so it is inflated directly without a lookup.
        View v = LayoutInflater.from(context).inflate(i, viewGroup, false);
        RecyclerView.ViewHolder holder;

        // Each layout id from getItemViewType gets its own holder class. Both type 4 and non-media
        // type 2 messages land in FileViewHolder, which then branches on the message type again.
        if (i==R.layout.item_favorites) {
            holder = new TextViewHolder(v);
        } else if (i==R.layout.item_favorites_image) {
            holder = new ImageViewHolder(v);
        } else if (i==R.layout.item_favorites_location) {
            holder = new LocationViewHolder(v);
        } else if (i==R.layout.item_favorites_audio) {
            holder = new AudioViewHolder(v);
        } else if (i==R.layout.item_favorites_file) {
            holder = new FileViewHolder(v);
        } else if (i==R.layout.item_favorites_stickers) {
            holder = new StickerViewHolder(v);
        } else   {
            holder = new TextViewHolder(v);
        }
        return (BaseViewHolder) holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface Binder {
        void bindItem(int position);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder implements Binder {

        TextView name, created, tvForward, tvRemoveFromFavorites, tvMessgaeFrom;
        RelativeLayout parentView;
        ImageView userAvatar;

        FavoriteModel favoriteModel;

        public BaseViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.nameOfUser);
            created = (TextView) v.findViewById(R.id.tvMessageCreated);
            parentView = (RelativeLayout) v.findViewById(R.id.parentView);
            userAvatar = (ImageView) v.findViewById(R.id.avatar);
            tvForward = (TextView) v.findViewById(R.id.tvForward);
            tvRemoveFromFavorites = (TextView) v.findViewById(R.id.tvRemoveFromFavorites);
            tvMessgaeFrom = (TextView) v.findViewById(R.id.tvMessageRoomOrGroup);
        }

        @Override
        public void bindItem(int position) {
            // Clears the avatar first so a recycled row never shows the previous item's picture
            // while the new one loads.
            userAvatar.setImageDrawable(null);
            // Subclasses read favoriteModel after calling super.bindItem, so this assignment must
            // happen before their own binding.
            favoriteModel = data.get(position);

            String sCreated = created.getResources().getString(R.string.created_) + " " +Utils.getDate(favoriteModel.messageModel.created, "d.M.yyyy. 'in' HH:mm");
            created.setText(sCreated);

            String url;

            // The row title and avatar come from the first non-null of group, room, target user,
            // then sender. Groups and rooms fall back to the group placeholder, users to the male
            // avatar placeholder.
            if (favoriteModel.messageModel.group != null) {
                name.setText(favoriteModel.messageModel.group.name);
                url = Utils.getGroupUrl(favoriteModel.messageModel.group);
                UtilsImage.setImageWithLoader(userAvatar, R.drawable.avatar_group, null, url);
            } else if (favoriteModel.messageModel.room != null) {
                name.setText(favoriteModel.messageModel.room.name);
                url = Utils.getRoomUrl(favoriteModel.messageModel.room);
                UtilsImage.setImageWithLoader(userAvatar, R.drawable.avatar_group, null, url);
            } else if (favoriteModel.messageModel.userModelTarget != null) {
                name.setText(favoriteModel.messageModel.userModelTarget.name);
                url = Utils.getAvatarUrl(favoriteModel.messageModel.userModelTarget);
                UtilsImage.setImageWithLoader(userAvatar, R.drawable.avatar_male, null, url);
            }else if (favoriteModel.messageModel.user != null) {
                name.setText(favoriteModel.messageModel.user.name);
                url = Utils.getAvatarUrl(favoriteModel.messageModel.user);
                UtilsImage.setImageWithLoader(userAvatar, R.drawable.avatar_male, null, url);
            }

            String textForTV = context.getString(R.string.from) + ": " + favoriteModel.messageModel.user.name;

            tvMessgaeFrom.setText(textForTV);
            // The click handlers read the holder's favoriteModel field when they fire, so they
            // report whichever item was last bound to this holder. They are re-registered on every
            // bind.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button does nothing until a listener has been set with setListener.
                    if (onItemClickedListener != null)
                        onItemClickedListener.onItemClicked(favoriteModel);
                }
            });

            tvForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null)
                        onItemClickedListener.onForward(favoriteModel);
                }
            });

            tvRemoveFromFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null)
                        onItemClickedListener.onRemoveFromFavorites(favoriteModel);
                }
            });

        }
    }

    public class TextViewHolder extends BaseViewHolder {

        TextView message;

        public TextViewHolder(View v) {
            super(v);
            message = (TextView) v.findViewById(R.id.tvMessage);
        }

        @Override
        public void bindItem(int position) {
            // The base binding sets favoriteModel and the shared header before the message text is
            // filled in.
            super.bindItem(position);
            message.setText(favoriteModel.messageModel.getDecryptedMessage());
        }
    }

    public class ImageViewHolder extends BaseViewHolder {

        RoundedImageView imageIV;
        ProgressBar pbLoadingImage;
        TextView tvViewInChat;

        public ImageViewHolder(View v) {
            super(v);
            imageIV = (RoundedImageView) v.findViewById(R.id.image);
            // Border and outline styling is applied once per holder here, not on every bind.
            imageIV.setCornerRadius(R.dimen.corners_for_bubble);
            imageIV.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            imageIV.setBorderColor(ContextCompat.getColor(context, R.color.gray_favorite_cell_border));
            pbLoadingImage = (ProgressBar) v.findViewById(R.id.pbLoadingImage);
            tvViewInChat = (TextView) v.findViewById(R.id.tvPinnedLocation);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // The image is loaded from the URL built from the attached file's id, with no
            // placeholder (-1) and with the row's progress bar.
            String url = Utils.getFileUrlFromId(favoriteModel.messageModel.file.file.id);
            UtilsImage.setImageWithLoader(imageIV, -1, pbLoadingImage, url);
            tvViewInChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null)
                        onItemClickedListener.onIconClicked(favoriteModel);
                }
            });
        }
    }

    public class AudioViewHolder extends BaseViewHolder {

        SeekBar sbAudioProgress;
        ImageButton playPause;
        Chronometer chronometer;
        TextView tvViewInChat;

        public AudioViewHolder(View v) {
            super(v);
            sbAudioProgress = (SeekBar) v.findViewById(R.id.sbAudio);
            playPause = (ImageButton) v.findViewById(R.id.icPlayPauseButton);
            chronometer = (Chronometer) v.findViewById(R.id.cTimeOfAudio);
            sbAudioProgress.setPadding(0,0,0,0);
            // On builds below API 21 the seek bar's progress drawable is tinted gray with SRC_IN.
            if (Utils.isBuildBelow(21)) {
                sbAudioProgress.getProgressDrawable().setColorFilter(
                        ContextCompat.getColor(context, R.color.gray_light_color), PorterDuff.Mode.SRC_IN);
            }

            // Only the first audio holder creates the manager; later holders reuse it, which lets
            // stopAudio reach any row's playback.
            if (audioCellManage == null) audioCellManage = new AudioCellManage();
            tvViewInChat = (TextView) v.findViewById(R.id.tvPinnedLocation);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // Resetting the controls before attaching the new file stops a recycled row from
            // showing the previous clip's progress or play state.
            audioCellManage.resetVoiceControls(playPause, sbAudioProgress, chronometer, context);
            audioCellManage.setVoiceControls(favoriteModel.messageModel.file, playPause, sbAudioProgress, chronometer);
            tvViewInChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null)
                        onItemClickedListener.onIconClicked(favoriteModel);
                }
            });
        }
    }

    public class LocationViewHolder extends BaseViewHolder {

        RoundedImageView imageIV;
        ProgressBar pbLoadingImage;
        TextView tvViewInChat;

        public LocationViewHolder(View v) {
            super(v);
            imageIV = (RoundedImageView) v.findViewById(R.id.image);
            imageIV.setCornerRadius(R.dimen.corners_for_bubble);
            imageIV.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            imageIV.setBorderColor(ContextCompat.getColor(context, R.color.gray_favorite_cell_border));
            pbLoadingImage = (ProgressBar) v.findViewById(R.id.pbLoadingImage);
            tvViewInChat = (TextView) v.findViewById(R.id.tvPinnedLocation);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // A static map image URL is built from the message's latitude and longitude, with a
            // fixed zoom of 14 and a size of 300x300.
            String url = "http://maps.google.com/maps/api/staticmap?center=" + favoriteModel.messageModel.location.lat + "," + favoriteModel.messageModel.location.lng +"&zoom=14&size=300x300&sensor=false";
            UtilsImage.setImageWithLoader(imageIV, -1, pbLoadingImage, url);
            tvViewInChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null)
                        onItemClickedListener.onIconClicked(favoriteModel);
                }
            });
        }
    }

    public class FileViewHolder extends BaseViewHolder{

        ImageView fileIcon;
        TextView title, tvViewInChat;

        public FileViewHolder(View v){
            super(v);
            fileIcon = (ImageView) v.findViewById(R.id.fileIcon);
            title = (TextView) v.findViewById(R.id.title);
            tvViewInChat = (TextView) v.findViewById(R.id.tvPinnedLocation);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            int drawable;
            // Type 2 rows show the file name and a readable size on two lines. A video MIME type
            // gets the play-video icon and other files get the generic file icon.
            if (favoriteModel.messageModel.type == 2 && favoriteModel.messageModel.file!= null) {

                String text = favoriteModel.messageModel.file.file.name + "\n" + Utils.readableFileSize(Long.valueOf(favoriteModel.messageModel.file.file.size));
                title.setText(text);

                if(Utils.isMimeTypeVideo(favoriteModel.messageModel.file.file.mimeType))
                    drawable = R.drawable.ic_favorite_play_video;
                else
                    drawable = R.drawable.ic_favorite_file;

            } else if (favoriteModel.messageModel.type == 4) {

                // A type 4 message body is parsed as a vCard, with the no_name string as the
                // fallback name. The first two array entries are always shown; the third is added
                // on its own line only when it is non-empty.
                String[] contactData = VCardParser.getNameAndFirstPhoneAndFirstEmail(favoriteModel.messageModel.message, context.getString(R.string.no_name));

                StringBuilder text = new StringBuilder();
                text.append(contactData[0]);
                text.append("\n");
                text.append(contactData[1]);

                if (!TextUtils.isEmpty(contactData[2])) {
                    text.append("\n");
                    text.append(contactData[2]);
                }

                title.setText(text.toString());

                drawable = R.drawable.ic_favorite_contact;
            } else {
                drawable = R.drawable.ic_favorite_file;
            }
            fileIcon.setImageResource(drawable);
            tvViewInChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickedListener != null)
                        onItemClickedListener.onIconClicked(favoriteModel);
                }
            });
        }
    }

    public class StickerViewHolder extends BaseViewHolder {

        RoundedImageView imageIV;
        ProgressBar pbLoadingImage;

        public StickerViewHolder(View v) {
            super(v);
            imageIV = (RoundedImageView) v.findViewById(R.id.image);
            imageIV.setCornerRadius(R.dimen.corners_for_bubble);
            imageIV.setBorderWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            imageIV.setBorderColor(ContextCompat.getColor(context, R.color.gray_favorite_cell_border));
            pbLoadingImage = (ProgressBar) v.findViewById(R.id.pbLoadingImage);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            // The sticker's message text is used directly as the image URL. Sticker rows have no
            // separate view-in-chat link.
            String url = favoriteModel.messageModel.message;
            UtilsImage.setImageWithLoader(imageIV, -1, pbLoadingImage, url);
        }
    }

    /**
     * Callbacks for row taps, the forward and remove buttons, and the view-in-chat link on image,
     * audio, location and file rows.
     */
    public interface OnItemClickedListener {
        void onItemClicked(FavoriteModel favorite);
        void onRemoveFromFavorites(FavoriteModel favorite);
        void onForward(FavoriteModel favorite);
        void onIconClicked(FavoriteModel favorite);
    }
}
