/*
 * Shows users in a RecyclerView with avatar, name and a selection button, letting the user toggle
 * each one on or off. Selection is stored in each UserModel's isSelected field, so
 * onBindViewHolder restores it when a holder is recycled. Both the row and the button flip that
 * field and restyle through checkIsUserIsSelected before telling the optional listener. The list
 * is held by reference and replaced, extended or emptied in place, with the matching notify call
 * for each change.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.util.ArrayList;
import java.util.List;

public class ChooseUsersRecyclerViewAdapter extends RecyclerView.Adapter<ChooseUsersRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickedListener{
        void onItemClicked( UserModel user );

    }

    /**
     * Held by reference from the constructor, so in-place changes here also reach the caller's
     * list, and getData returns it live.
     */
    private List<UserModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;

    public ChooseUsersRecyclerViewAdapter( List<UserModel> data, Context context ){
        this.data = data;
        this.context = context;
    }

    public void setListener( OnItemClickedListener listener ){
        onItemClickedListener = listener;
    }

    /**
     * Copies into the existing list, creating one if null, so the list passed to the constructor
     * is changed too.
     */
    public void setData( List<UserModel> data ){
        if( this.data == null )
            this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public List<UserModel> getData(){
        return data;
    }

    /**
     * Appends and announces only the new positions: with 3 existing users and 2 added, positions 3
     * and 4 are reported as inserted.
     */
    public void addData( List<UserModel> data ){
        if( this.data == null )
            this.data = new ArrayList<>();

        int preSize = this.data.size();
        this.data.addAll( data );
        notifyItemRangeInserted( preSize, data.size() );
    }

    /**
     * Empties the list, creating an empty one first if it was null, and rebinds every row.
     */
    public void removeData() {
        if (data == null)
            data = new ArrayList<>();
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_users, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserModel user = data.get(position);
        holder.name.setText(user.name);

        holder.progressForAvatar.setVisibility( View.VISIBLE );
        holder.avatar.setImageDrawable( null );
        String url = Utils.getAvatarUrl(user);
        UtilsImage.setImageWithLoader( holder.avatar, R.drawable.avatar_male, holder.progressForAvatar,url );

        // Styles the row from the stored flag before any click, so a recycled holder shows this
        // user's state rather than the previous one's.
        checkIsUserIsSelected(user.isSelected, holder.name, holder.selectedUser);

        // The row and the button share the same toggle: the model's flag flips first, then the
        // views, and then the listener receives the user with its new isSelected value.
        holder.parentView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                user.isSelected = !user.isSelected;
                checkIsUserIsSelected(user.isSelected,holder.name,holder.selectedUser);

                if( onItemClickedListener != null )
                    onItemClickedListener.onItemClicked(user);
            }
        } );
        holder.selectedUser.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                user.isSelected = !user.isSelected;
                checkIsUserIsSelected(user.isSelected,holder.name,holder.selectedUser);

                if( onItemClickedListener != null )
                    onItemClickedListener.onItemClicked(user);
            }
        } );

    }

    /**
     * Selected rows show the name in default_color with an activated button; unselected rows show
     * best_gray with a deactivated one.
     */
    private void checkIsUserIsSelected(boolean isSelected, TextView name, ImageView selectedIv) {
        if (isSelected) {
            name.setTextColor(ContextCompat.getColor(context, R.color.default_color));
            selectedIv.setActivated(true);
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.best_gray));
            selectedIv.setActivated(false);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the row's child views once per inflated row so binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        ImageButton selectedUser;
        ProgressBar progressForAvatar;
        ImageView avatar;
        RelativeLayout parentView;

        ViewHolder( View v ){
            super(v);
            name = (TextView)v.findViewById( R.id.nameOfUser );
            selectedUser = (ImageButton)v.findViewById( R.id.ibSelectedMembers );
            progressForAvatar = (ProgressBar)v.findViewById(R.id.avatarProgressBar);
            avatar = (ImageView)v.findViewById(R.id.avatar);
            parentView = (RelativeLayout)v.findViewById(R.id.parentView);
        }
    }
}
