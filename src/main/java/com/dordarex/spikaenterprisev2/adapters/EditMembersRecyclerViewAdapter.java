/*
 * Shows group members in a RecyclerView with avatar, name, description, an online marker and an
 * optional right arrow. An edit mode slides each row's animatingArea 60dp to reveal a selection
 * button. setEditAnimation only records the target state in editAnimation; the slide happens when
 * rows are next bound, and the animation end callbacks move the state on so later binds place rows
 * without animating. Row taps either toggle selection when the selection area is visible or are
 * reported through onItemClicked. Selection changes go through onUserSelect, which reports
 * onUserSelected and stores the result in UserModel.isSelected.
 */
package com.dordarex.spikaenterprisev2.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditMembersRecyclerViewAdapter extends RecyclerView.Adapter<EditMembersRecyclerViewAdapter.ViewHolder> {

    /**
     * onItemClicked is for taps outside edit mode; onUserSelected fires on each selection toggle.
     */
    public interface OnItemClickedListener{
        void onItemClicked( UserModel user );
        void onUserSelected( UserModel user );

    }

    private List<UserModel> data;
    private Context context;
    private OnItemClickedListener onItemClickedListener;
    /**
     * Fixed at construction; decides on every bind whether rightArrow is shown.
     */
    private boolean showRightArrow = false;
    /**
     * Edit-mode state read by onBindViewHolder: 0 closed, 1 opening, 2 open, -1 closing.
     * setEditAnimation sets 1 or -1, and the animation end callbacks set 2 or 0.
     */
    private int editAnimation = 0;

    public EditMembersRecyclerViewAdapter(List<UserModel> data, boolean showRightArrow, Context context) {
        this.data = data;
        this.showRightArrow = showRightArrow;
        this.context = context;
    }

    public void setListener( OnItemClickedListener listener ){
        onItemClickedListener = listener;
    }

    public void setData( List<UserModel> data ){
        if( this.data == null )
            this.data = new ArrayList<>();
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData( List<UserModel> data ){
        if( this.data == null )
            this.data = new ArrayList<>();

        int preSize = this.data.size();
        this.data.addAll( data );
        notifyItemRangeInserted( preSize, data.size() );
    }

    /**
     * Records only the requested direction without notifying; rows move when the caller next has
     * them rebound.
     */
    public void setEditAnimation(boolean open) {
        if (open) {
            editAnimation = 1;
        } else {
            editAnimation = -1;
        }
    }

    public void removeData(){
        if( data == null )
            data = new ArrayList<>();
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears isSelected on every user and asks for a full rebind so each button is drawn
     * unselected; with an empty list, no notify call is made.
     */
    public void resetActivated() {
        Iterator<UserModel> it = data.iterator();

        while (it.hasNext()) {
            UserModel model = it.next();
            model.isSelected = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ){
        return new ViewHolder(LayoutInflater.from( context ).inflate( R.layout.item_edit_members, parent, false ) );
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, int position ){
        final UserModel user = data.get( position );
        holder.name.setText(user.name);
        holder.desc.setText( user.description );

        holder.progressForAvatar.setVisibility( View.VISIBLE );
        holder.avatar.setImageDrawable( null );
        String url = Utils.getAvatarUrl(user);
        UtilsImage.setImageWithLoader( holder.avatar, R.drawable.avatar_male, holder.progressForAvatar,url );

        // Only onlineStatus 1 shows viewOnlineStatus; any other value hides it with GONE so it
        // takes no space.
        if (user.onlineStatus == 1) {
            holder.viewOnlineStatus.setVisibility(View.VISIBLE);
        } else {
            holder.viewOnlineStatus.setVisibility(View.GONE);
        }

        holder.parentView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // A visible selection area means edit mode, where a row tap toggles selection just
                // as the button does; otherwise the tap goes to onItemClicked when a listener is
                // set.
                if( holder.selectedMember.getVisibility() == View.VISIBLE ){
                    onUserSelect(holder,user);

                } else if( onItemClickedListener != null )
                    onItemClickedListener.onItemClicked(user);
            }
        } );

        if (showRightArrow) {
            holder.rightArrow.setVisibility(View.VISIBLE);
        } else {
            holder.rightArrow.setVisibility(View.GONE);
        }

        // Opening: each bound row reveals the selection area and passes 0, 60dp converted to
        // pixels for this screen (120 px at density 2.0), and 200 to AnimationUtils.translateX.
        // When an animation ends, the state becomes 2, so rows bound later jump straight to the
        // open offset.
        if (editAnimation == 1) {
            holder.selectedMember.setVisibility(View.VISIBLE);
            AnimationUtils.translateX(holder.animatingArea, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, holder.animatingArea.getResources().getDisplayMetrics()), 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    editAnimation = 2;
                }
            });
        } else if  (editAnimation == 2) {
            holder.selectedMember.setVisibility(View.VISIBLE);
            holder.animatingArea.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, holder.animatingArea.getResources().getDisplayMetrics()));
        } else if (editAnimation == -1) {
            AnimationUtils.translateX(holder.animatingArea, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, holder.animatingArea.getResources().getDisplayMetrics()), 0, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    editAnimation = 0;
                    holder.selectedMember.setVisibility(View.GONE);
                }
            });
        } else {
            // Closed state: rows are placed at zero offset with the selection area hidden, which
            // also resets recycled holders that were left open.
            holder.selectedMember.setVisibility(View.GONE);
            holder.animatingArea.setTranslationX(0);
        }

        holder.ibSelectMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserSelect(holder,user);
            }
        });

        // The button's activated state is taken from the model on every bind, since holders are
        // recycled.
        if (user.isSelected) {
            holder.ibSelectMember.setActivated(true);
        } else {
            holder.ibSelectMember.setActivated(false);
        }
    }

    /**
     * The listener is called before the toggle, so it sees the user's previous isSelected value;
     * the button's activated state is then flipped and copied into the model.
     */
    private void onUserSelect(ViewHolder holder, UserModel user) {
        if( onItemClickedListener != null )
            onItemClickedListener.onUserSelected(user);

        holder.ibSelectMember.setActivated(!holder.ibSelectMember.isActivated());
        user.isSelected = holder.ibSelectMember.isActivated();
    }

    @Override
    public int getItemCount(){
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView desc;
        ProgressBar progressForAvatar;
        ImageView avatar;
        RelativeLayout parentView;
        View viewOnlineStatus;
        ImageView rightArrow;
        RelativeLayout animatingArea;
        RelativeLayout selectedMember;
        ImageButton ibSelectMember;
        ViewHolder( View v ){
            super(v);
            name = (TextView)v.findViewById( R.id.nameOfUser );
            desc = (TextView)v.findViewById( R.id.descOfUser );
            progressForAvatar = (ProgressBar)v.findViewById(R.id.avatarProgressBar);
            avatar = (ImageView)v.findViewById(R.id.avatar);
            parentView = (RelativeLayout)v.findViewById(R.id.parentView);
            viewOnlineStatus = v.findViewById(R.id.viewOnlineStatus);
            rightArrow = (ImageView)v.findViewById(R.id.rightArrow);
            animatingArea = (RelativeLayout)v.findViewById(R.id.animatingArea);
            selectedMember = (RelativeLayout)v.findViewById(R.id.rlForSelectMember);
            ibSelectMember = (ImageButton)v.findViewById(R.id.ibSelectedMembers);
        }
    }
}
