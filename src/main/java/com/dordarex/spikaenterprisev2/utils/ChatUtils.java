package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;

public class ChatUtils {

    /**
     * Builds the Intent that opens ChatActivity for whichever chat source is given (the first
     * non-null of target user, group, room, recent, in-app message, user/group/room item, message
     * from a search or favourite). Extras: USER (the signed-in user for the chat's room, its roomID
     * set), then ROOM, GROUP or TARGET_USER for a room (3), group (2) or one-to-one chat (1);
     * MESSAGE_MODEL (a message to send once the history is loaded), LAST_MESSAGE_ID (a message to
     * jump to), FROM_PUSH and MESSAGE_STRING (text for the input field).
     */
    public static Intent parseChatIntent(Context context, UserModel targetUser, GroupModel group, RoomModel room, RecentModel recent,
                                         Message newMessageEnterpriseModel, UserGroupRoomModel userGroupRoomModel, Message fromMessage,
                                         Message messageToSend, String lastMessageId, boolean fromPush, String messageFromPushReply) {
        Intent intent = new Intent(context, ChatActivity.class);

        // The recent item and the user/group/room item are reduced to one of the three models.
        if (targetUser == null && group == null && room == null) {
            if (recent != null) {
                if (recent.chatType == 1) targetUser = recent.user;
                else if (recent.chatType == 2) group = recent.group;
                else if (recent.chatType == 3) room = recent.room;
            } else if (userGroupRoomModel != null) {
                if (userGroupRoomModel.type == 1) targetUser = userGroupRoomModel.parseUserModel();
                else if (userGroupRoomModel.type == 2) group = userGroupRoomModel.parseGroupModel();
                else if (userGroupRoomModel.type == 3) room = userGroupRoomModel.parseRoomModel();
            }
        }

        Message message = newMessageEnterpriseModel != null ? newMessageEnterpriseModel : fromMessage;
        String roomId = null;

        if (targetUser != null) {
            roomId = Utils.generateRoomIdWithMe(targetUser, UserSingleton.getInstance().getUser().created, UserSingleton.getInstance().getUser()._id);
        } else if (group != null) {
            roomId = Utils.generateRoomIdWithGroup(group);
        } else if (room != null) {
            roomId = Utils.generateRoomIdWithRoom(room);
        } else if (message != null) {
            // A message knows its room; the chat kind comes from what the message carries. In a
            // one-to-one chat the other user is the target, or the sender when that is not me.
            roomId = message.roomID;
            if (message.group != null) {
                group = message.group;
            } else if (message.room != null) {
                room = message.room;
            } else if (message.userModelTarget != null && !isMe(message.userModelTarget)) {
                targetUser = message.userModelTarget;
            } else if (message.user != null && !isMe(message.user)) {
                targetUser = message.user;
            }
        }

        if (room != null) {
            intent.putExtra("ROOM", room);
        } else if (group != null) {
            intent.putExtra("GROUP", group);
        } else if (targetUser != null) {
            intent.putExtra("TARGET_USER", targetUser);
        }

        if (!TextUtils.isEmpty(roomId)) {
            User user = UserSingleton.getInstance().generateChatUserModel(roomId);
            intent.putExtra("USER", user);
        }

        if (messageToSend != null) {
            intent.putExtra("MESSAGE_MODEL", messageToSend);
        }
        if (!TextUtils.isEmpty(lastMessageId)) {
            intent.putExtra("LAST_MESSAGE_ID", lastMessageId);
        }
        intent.putExtra("FROM_PUSH", fromPush);
        if (!TextUtils.isEmpty(messageFromPushReply)) {
            intent.putExtra("MESSAGE_STRING", messageFromPushReply);
        }
        return intent;
    }

    private static boolean isMe(UserModel user) {
        UserModel me = UserSingleton.getInstance().getUser();
        return me != null && me._id != null && me._id.equals(user._id);
    }
}
