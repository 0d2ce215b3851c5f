/*
 * Fills a compound group avatar inside a RelativeLayout with one of three looks: one full image, a
 * single default image, or two small slots showing member avatars or a "+N" count. setViews must
 * run first to look up and cache the child views. After that, either setGroupsAvatar overload
 * decides visibility and loads images through UtilsImage. resetViews clears images and text so the
 * same instance can be filled again. The two overloads share the same logic, one reading a
 * RoomModel and one a GroupModel, and differ only in how the full avatar URL is built.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.view.roundimage.RoundImageView;

public class GroupsAvatarManage {

    /**
     * These cached child views stay null until setViews runs, and both setGroupsAvatar overloads
     * dereference them without checks.
     */
    ImageView firstImageView;
    ImageView secondImageView;
    ImageView fullImageAvatar;
    TextView firstTextView;
    TextView secondTextView;
    ProgressBar pbLoading;

    /**
     * The first and second image views are cast to RoundImageView, so the layout must use that
     * type for them or this method throws ClassCastException. context is used only to resolve the
     * transparent border color.
     */
    public void setViews(RelativeLayout rlWithImageViews, Context context) {
        firstImageView = (ImageView)rlWithImageViews.findViewById(R.id.firstImageViewGroupAvatar);
        secondImageView = (ImageView)rlWithImageViews.findViewById(R.id.secondImageViewGroupAvatar);
        fullImageAvatar = (ImageView)rlWithImageViews.findViewById(R.id.fullImageViewGroupAvatar);
        ((RoundImageView)firstImageView).setBorderColor(ContextCompat.getColor(context, R.color.transparent));
        ((RoundImageView)secondImageView).setBorderColor(ContextCompat.getColor(context, R.color.transparent));
        pbLoading = (ProgressBar)rlWithImageViews.findViewById(R.id.groupAvatarProgressBar);
        firstTextView = (TextView)rlWithImageViews.findViewById(R.id.firstTextViewGroupAvatar);
        secondTextView = (TextView)rlWithImageViews.findViewById(R.id.secondTextViewGroupAvatar);
    }

    /**
     * Three outcomes: a non-null avatar shows the full image loaded from the room URL; fewer than
     * two users show the default group drawable; otherwise the two small slots are used.
     */
    public void setGroupsAvatar(RoomModel groupModel) {
        if (groupModel.avatar != null) {
            fullImageAvatar.setVisibility(View.VISIBLE);
            firstTextView.setVisibility(View.GONE);
            secondTextView.setVisibility(View.GONE);
            firstImageView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.GONE);

            // pbLoading is passed to the loader here, and the first slot in the two-slot branch
            // uses the same bar.
            String url = Utils.getRoomUrl(groupModel);
            UtilsImage.setImageWithLoader(fullImageAvatar, R.drawable.avatar_group, pbLoading, url);

        } else {
            // This branch covers 0, 1 and any negative usersCount. The progress bar is hidden
            // directly because nothing is loaded.
            if (groupModel.usersCount < 2) {
                fullImageAvatar.setVisibility(View.VISIBLE);
                firstTextView.setVisibility(View.GONE);
                secondTextView.setVisibility(View.GONE);
                firstImageView.setVisibility(View.GONE);
                secondImageView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);

                fullImageAvatar.setImageResource(R.drawable.avatar_group);

            } else {
                fullImageAvatar.setVisibility(View.GONE);

                firstImageView.setVisibility(View.VISIBLE);
                secondImageView.setVisibility(View.VISIBLE);

                UserModel firstUserToShowImage = null;
                UserModel secondUserToShowImage = null;

                // With exactly two members, both avatars are shown, but only when at least two
                // user models are loaded. With fewer loaded, both users stay null and the fallback
                // branches below run.
                if (groupModel.usersCount == 2) {
                    if (groupModel.userModels.size() > 1) {
                        firstUserToShowImage = groupModel.userModels.get(0);
                        secondUserToShowImage = groupModel.userModels.get(1);
                    }
                } else if (groupModel.usersCount > 2) {
                    if (groupModel.userModels.size() > 0) {
                        firstUserToShowImage = groupModel.userModels.get(0);
                    }
                }

                if (firstUserToShowImage != null) {
                    firstTextView.setVisibility(View.GONE);

                    String url = Utils.getAvatarUrl(firstUserToShowImage);
                    // Only the first slot's load is tied to pbLoading. The second slot passes
                    // null, so the bar tracks only the first image.
                    UtilsImage.setImageWithLoader(firstImageView, R.drawable.avatar_group, pbLoading, url);
                } else {
                    firstImageView.setImageResource(R.drawable.avatar_group);
                    pbLoading.setVisibility(View.GONE);
                }

                if (secondUserToShowImage != null) {
                    secondTextView.setVisibility(View.GONE);

                    String url = Utils.getAvatarUrl(secondUserToShowImage);
                    UtilsImage.setImageWithLoader(secondImageView, R.drawable.avatar_group, null, url);
                } else {
                    secondTextView.setVisibility(View.VISIBLE);
                    secondImageView.setImageResource(R.drawable.blue_solid);

                    // Example: usersCount 5 with a loaded first user shows that avatar beside
                    // "+4". usersCount 2 with fewer than two loaded models shows the default image
                    // beside "+1".
                    int userInImage = (groupModel.usersCount - 1);
                    String text = "+" + userInImage;
                    secondTextView.setText(text);
                }
            }
        }
    }

    /**
     * Same decisions as the RoomModel overload, but the full avatar URL comes from
     * Utils.getGroupUrl. A change to one overload has to be repeated in the other to keep rooms
     * and groups looking the same.
     */
    public void setGroupsAvatar(GroupModel groupModel) {
        if (groupModel.avatar != null) {
            fullImageAvatar.setVisibility(View.VISIBLE);
            firstTextView.setVisibility(View.GONE);
            secondTextView.setVisibility(View.GONE);
            firstImageView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.GONE);

            String url = Utils.getGroupUrl(groupModel);
            UtilsImage.setImageWithLoader(fullImageAvatar, R.drawable.avatar_group, pbLoading, url);

        } else {
            if (groupModel.usersCount < 2) {
                fullImageAvatar.setVisibility(View.VISIBLE);
                firstTextView.setVisibility(View.GONE);
                secondTextView.setVisibility(View.GONE);
                firstImageView.setVisibility(View.GONE);
                secondImageView.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);

                fullImageAvatar.setImageResource(R.drawable.avatar_group);

            } else {
                fullImageAvatar.setVisibility(View.GONE);

                firstImageView.setVisibility(View.VISIBLE);
                secondImageView.setVisibility(View.VISIBLE);

                UserModel firstUserToShowImage = null;
                UserModel secondUserToShowImage = null;

                if (groupModel.usersCount == 2) {
                    if (groupModel.userModels.size() > 1) {
                        firstUserToShowImage = groupModel.userModels.get(0);
                        secondUserToShowImage = groupModel.userModels.get(1);
                    }
                } else if (groupModel.usersCount > 2) {
                    if (groupModel.userModels.size() > 0) {
                        firstUserToShowImage = groupModel.userModels.get(0);
                    }
                }

                if (firstUserToShowImage != null) {
                    firstTextView.setVisibility(View.GONE);

                    String url = Utils.getAvatarUrl(firstUserToShowImage);
                    UtilsImage.setImageWithLoader(firstImageView, R.drawable.avatar_group, pbLoading, url);
                } else {
                    firstImageView.setImageResource(R.drawable.avatar_group);
                    pbLoading.setVisibility(View.GONE);
                }

                if (secondUserToShowImage != null) {
                    secondTextView.setVisibility(View.GONE);

                    String url = Utils.getAvatarUrl(secondUserToShowImage);
                    UtilsImage.setImageWithLoader(secondImageView, R.drawable.avatar_group, null, url);
                } else {
                    secondTextView.setVisibility(View.VISIBLE);
                    secondImageView.setImageResource(R.drawable.blue_solid);

                    int userInImage = (groupModel.usersCount - 1);
                    String text = "+" + userInImage;
                    secondTextView.setText(text);
                }
            }
        }
    }

    /**
     * The null checks let this run before setViews without failing. Only images and texts are
     * cleared and the progress bar is made visible again; view visibility stays as the last
     * setGroupsAvatar call left it.
     */
    public void resetViews() {
        if (firstImageView != null) {
            firstImageView.setImageDrawable(null);
        }
        if (secondImageView != null) {
            secondImageView.setImageDrawable(null);
        }
        if (fullImageAvatar != null) {
            fullImageAvatar.setImageDrawable(null);
        }
        if (firstTextView != null) {
            firstTextView.setText("");
        }
        if (secondTextView != null) {
            secondTextView.setText("");
        }
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

}
