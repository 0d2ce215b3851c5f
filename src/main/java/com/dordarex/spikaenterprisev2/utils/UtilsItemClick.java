/*
 * Builds the option menus of a CustomDialog for a tapped user, a recent-chat entry or a chat
 * message, and wires each entry to its action. onItemUserClick creates its own dialog.
 * addToRecentIfModelIsUser and addMessageOption only append entries to a dialog the caller passes
 * in. The mute and block labels and the requests sent both read UserSingleton's mutedUsers and
 * blockedUsers, which UtilsUserApis changes once the server accepts the request. Calls, mute,
 * block and the progress indicator run only when the activity is a BaseActivity; with any other
 * activity those entries do nothing when clicked.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;

import com.dordarex.spikaenterprisev2.GroupDetailsActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.RoomDetailsActivity;
import com.dordarex.spikaenterprisev2.UserDetailsActivity;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.preview.PreviewMessageDialog;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;

import java.io.File;

public class UtilsItemClick {

    /**
     * Same menu as the three-argument form, with no dismiss listener attached.
     */
    public static void onItemUserClick(final UserModel user, final Activity activity) {

        onItemUserClick(user, activity, null);

    }

    /**
     * Entries are added in this order: mute toggle, block toggle, user details, chat, audio call,
     * video call, cancel. The mute and block labels are fixed when the menu is built. muteUser and
     * blockUser check the collections again at click time, so the request sent follows the state
     * at that moment.
     */
    public static void onItemUserClick(final UserModel user, final Activity activity, DialogInterface.OnDismissListener onDismissListener) {

        CustomDialog dialog = CustomDialog.startDialog(activity, null);

        String muteString = activity.getString(R.string.mute);

        // Example: if mutedUsers already holds this user's _id, the entry reads unmute, and
        // clicking it sends the "unmute" action.
        if (UserSingleton.getInstance().mutedUsers.contains(user._id))
            muteString = activity.getString(R.string.unmute);

        dialog.addTextAndClickListener(true, muteString, ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                muteUser(user, activity);
            }
        });

        String blockString = activity.getString(R.string.block);

        if (UserSingleton.getInstance().blockedUsers.contains(user._id))
            blockString = activity.getString(R.string.unblock);

        dialog.addTextAndClickListener(true, blockString, ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                blockUser(user, activity);
            }
        });

        dialog.addTextAndClickListener(true, activity.getString(R.string.user_details), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                UserDetailsActivity.startActivity(activity, user);
            }
        });

        dialog.addTextAndClickListener(true, activity.getString(R.string.chat), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                ChatActivity.startChatActivityWithTargetUser(activity, user, null, null, false, null);
            }
        });

        dialog.addTextAndClickListener(true, activity.getString(R.string.make_audio_call), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {

                // Calls go through BaseActivity.makeCall; the false argument here and true in the
                // next entry pick audio or video.
                if (activity instanceof BaseActivity) {

                    ((BaseActivity) activity).makeCall(user, false);

                }
            }
        });

        dialog.addTextAndClickListener(true, activity.getString(R.string.make_video_call), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {

                if (activity instanceof BaseActivity) {

                    ((BaseActivity) activity).makeCall(user, true);

                }

            }
        });

        // Cancel is the only entry built with false as its first argument and the red colour, and
        // it only dismisses the dialog.
        dialog.addTextAndClickListener(false, activity.getString(R.string.cancel), ContextCompat.getColor(activity, R.color.red_color), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {

                dialog.dismiss();

            }
        });

        // The listener is set only when one is given, so a null argument leaves the dialog's
        // dismiss behaviour as it is.
        if (onDismissListener != null)
            dialog.setOnDismissListener(onDismissListener);

    }

    /**
     * Adds entries by chatType: 1 adds user details, chat, audio and video call; 3 adds room
     * details and chat; 2 adds group details and chat. Nothing is added when the type matches none
     * of these or when the matching model is null. A non-null listener replaces the default chat
     * opening in every branch.
     */
    public static void addToRecentIfModelIsUser(RecentModel recent, Activity activity, CustomDialog dialog, OnChatClickFromOptions listener) {

        // chat type: 1 user, 2 group, 3 room
        if (recent.chatType == 1 && recent.user != null) {

            dialog.addTextAndClickListener(true, activity.getString(R.string.user_details), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    UserDetailsActivity.startActivity(activity, recent.user);
                }
            });

            dialog.addTextAndClickListener(true, activity.getString(R.string.chat), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {

                    // A listener supplied by the caller takes over the chat action; without one, a
                    // chat with the recent entry's user is opened.
                    if (listener != null) {
                        listener.onChatClicked();
                    } else {
                        ChatActivity.startChatActivityWithTargetUser(activity, recent.user, null, null, false, null);
                    }

                }
            });

            dialog.addTextAndClickListener(true, activity.getString(R.string.make_audio_call), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {

                    if (activity instanceof BaseActivity) {

                        ((BaseActivity) activity).makeCall(recent.user, false);

                    }
                }
            });

            dialog.addTextAndClickListener(true, activity.getString(R.string.make_video_call), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).makeCall(recent.user, true);
                    }
                }
            });
            
        } else if (recent.chatType == 3 && recent.room != null) {


            dialog.addTextAndClickListener(true, activity.getString(R.string.room_details), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    // The room id is derived from the room model by Utils and passed in along with
                    // the model.
                    RoomDetailsActivity.startActivity(activity, recent.room, Utils.generateRoomIdWithRoom(recent.room));
                }
            });

            dialog.addTextAndClickListener(true, activity.getString(R.string.chat), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {

                    if (listener != null) {
                        listener.onChatClicked();
                    } else {
                        ChatActivity.startChatActivityWithRoomModel(activity, recent.room, null, null, false, null);
                    }

                }
            });

        } else if (recent.chatType == 2 && recent.group != null) {

            dialog.addTextAndClickListener(true, activity.getString(R.string.group_details), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {

                    // The group path mirrors the room path, with its id derived from the group
                    // model.
                    GroupDetailsActivity.startActivity(activity, recent.group, Utils.generateRoomIdWithGroup(recent.group));

                }
            });

            dialog.addTextAndClickListener(true, activity.getString(R.string.chat), ContextCompat.getColor(activity, R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {

                    if (listener != null) {
                        listener.onChatClicked();
                    } else {
                        ChatActivity.startChatActivityWithGroupModel(activity, recent.group, null, null, false, null);
                    }

                }
            });

        }



    }

    /**
     * Appends message entries in this order: copy, delete, share, favorite toggle, forward,
     * details. Delete, favorite and forward clicks call the listener without a null check, so a
     * listener must be supplied. activeUser is dereferenced whenever the message has a user.
     */
    public static void addMessageOption(final Message item, final Activity activity, final User activeUser, CustomDialog dialog, final OnMessageOptionClicked listener) {



        // Only type 1 messages get Copy, and it copies the decrypted message content.
        if (item.type == 1) {

            dialog.addTextAndClickListener(true, activity.getString(R.string.copy), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    Utils.copyTextFromTextViewAndShowToast(item.getDecryptedMessage(), activity);
                }
            });

        }

        // Delete is offered only when the sender's _id equals the active user's userID, and only
        // when the type is neither 1000 nor 1001. A message with a null user never gets it.
        if (item.user != null)
            if (activeUser.userID.equals(item.user._id)) {

                if (item.type != 1000 && item.type != 1001) {
                    dialog.addTextAndClickListener(true, activity.getString(R.string.delete), new CustomDialog.OnItemClickedListener() {
                        @Override
                        public void onClicked(Dialog dialog) {
                            listener.onDeleteMessage();
                        }
                    });
                }

            }

        // Every type 2 message dereferences item.file.file here. Images are shared from a local
        // copy, and any other file type goes through Utils.downloadShareFile below.
        if (item.type == 2 && Utils.isMimeTypeImage(item.file.file.mimeType)) {

            dialog.addTextAndClickListener(true, activity.getString(R.string.share), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {


                    if (activity instanceof BaseActivity) ((BaseActivity) activity).showProgress();

                    // The cache name is the creation value followed by the last segment of the
                    // file name. For example, created 1500 and name "a/b.jpg" give
                    // "<imageFolder>/1500b.jpg", so images with the same name from different
                    // messages get different files.
                    File file = new File(Utils.getImageFolderPath() + "/" + item.created + lastPathSegment(item.file.file.name));

                    // An earlier download is reused. Otherwise the image is downloaded to this
                    // same path, so the next share finds it there.
                    if (file.exists()) {
                        Utils.shareImage(activity, file);
                    } else {
                        DownloadFileManager.downloadImage(activity, Utils.getFileUrlFromId(item.file.file.id), file, new DownloadFileManager.OnDownloadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSetMax(int max) {

                            }

                            @Override
                            public void onProgress(int max) {

                            }

                            @Override
                            public void onFinishDownload() {

                            }

                            @Override
                            public void onResponse(boolean isSuccess, String path) {

                                // Progress is hidden on every response, but the image is shared
                                // only when the download succeeded and returned a path.
                                if (activity instanceof BaseActivity) ((BaseActivity) activity).hideProgress();

                                if (isSuccess && path != null) {
                                    Utils.shareImage(activity, new File(path));
                                }

                            }
                        });

                    }

                }
            });

        } else if (item.type == 2) {

            dialog.addTextAndClickListener(true, activity.getString(R.string.share), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {

                    if (activity instanceof BaseActivity) ((BaseActivity) activity).showProgress();

                    Utils.downloadShareFile(item, activity);

                }
            });
        }

        // Worked cases for the rule below: favorite 0 with isFavorite 1 shows remove, favorite -2
        // with isFavorite 1 shows add, and favorite 2 shows remove whatever isFavorite holds.
        String favoriteString = activity.getString(R.string.add_favorite);

        // Either flag set to 1 marks the message as a favorite, and then the entry offers removal
        // instead; favorite 2 / -2 are the marks ChatActivity sets right after adding / removing.
        if (item.favorite == 2 || (item.favorite != -2 && (item.favorite == 1 || item.isFavorite == 1))) {
            favoriteString = activity.getString(R.string.remove_from_favorites);
        }

        dialog.addTextAndClickListener(true, favoriteString, new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                listener.onFavoriteClicked();
            }
        });

        // Forward appears only while deleted is zero or negative.
        if (item.deleted <= 0)
            dialog.addTextAndClickListener(true, activity.getString(R.string.forward), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    listener.onForward();
                }
            });


        // Details opens a preview of the message, passing the active user along with it.
        dialog.addTextAndClickListener(false, activity.getString(R.string.details), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {

                PreviewMessageDialog.startDialog(activity, item, activeUser);

            }
        });


    }

    /**
     * Keeps only the final path component: "dir/pic.png" becomes "pic.png", and null stays null.
     */
    private static String lastPathSegment(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Callbacks for message entries whose action depends on state held by the caller.
     */
    public interface OnMessageOptionClicked {

        void onForward();

        void onFavoriteClicked();

        void onDeleteMessage();
    }

    /**
     * Picks "mute" or "unmute" from the current mutedUsers membership, shows progress and hides it
     * again on success or error. On success UtilsUserApis updates mutedUsers, so the menu label
     * flips the next time it is built.
     */
    private static void muteUser(final UserModel user, final Activity activity) {

        if (activity instanceof BaseActivity) {

            ((BaseActivity) activity).showProgress();

            String mute = "mute";

            String targetId = user._id;

            if (UserSingleton.getInstance().mutedUsers.contains(targetId))
                mute = "unmute";

            UtilsUserApis.muteUser(((BaseActivity) activity).getRetrofit(), mute, targetId, 1, activity, new UtilsUserApis.ApiEnd() {
                @Override
                public void success() {

                    ((BaseActivity) activity).hideProgress();

                }

                @Override
                public void error() {

                    ((BaseActivity) activity).hideProgress();

                }
            });
        }

    }

    /**
     * Works like muteUser but for blocking: it reads blockedUsers to choose "block" or "unblock"
     * and passes no type value.
     */
    private static void blockUser(final UserModel user, final Activity activity) {

        if (activity instanceof BaseActivity) {

            ((BaseActivity) activity).showProgress();

            String block = "block";

            String targetId = user._id;

            if (UserSingleton.getInstance().blockedUsers.contains(targetId))
                block = "unblock";

            UtilsUserApis.blockUser(((BaseActivity) activity).getRetrofit(), block, targetId, activity, new UtilsUserApis.ApiEnd() {
                @Override
                public void success() {

                    ((BaseActivity) activity).hideProgress();

                }

                @Override
                public void error() {

                    ((BaseActivity) activity).hideProgress();

                }
            });
        }

    }

    /**
     * Lets the caller replace the default chat-opening action in addToRecentIfModelIsUser.
     */
    public interface OnChatClickFromOptions {

        void onChatClicked();

    }

}
