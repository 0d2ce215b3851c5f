package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * One item of the mixed list of users, groups and rooms. type: 1 user, 2 group, 3 room; the
 * fields of all three kinds share this object, and parse*Model turns it into the matching model.
 */
public class UserGroupRoomModel {

    public int type;
    public String _id;
    public String name;
    public String description;
    public long created;
    public AvatarModel avatar;
    public String userid;
    public int usersCount;
    public List<UserModel> userModels;

    /**
     * Copies only the user fields; usersCount and userModels are dropped. Nothing checks type, so
     * the wrong parse method gives a model with unset fields.
     */
    public UserModel parseUserModel() {
        UserModel model = new UserModel();
        model._id = _id;
        model.name = name;
        model.description = description;
        model.created = created;
        model.avatar = avatar;
        model.userid = userid;
        return model;
    }

    public GroupModel parseGroupModel() {
        GroupModel model = new GroupModel();
        model._id = _id;
        model.name = name;
        model.description = description;
        model.created = created;
        model.avatar = avatar;
        model.usersCount = usersCount;
        // The list is shared, not copied, so a change to it shows in both objects. userid is
        // dropped.
        model.userModels = userModels;
        return model;
    }

    public RoomModel parseRoomModel() {
        RoomModel model = new RoomModel();
        model._id = _id;
        model.name = name;
        model.description = description;
        model.created = created;
        model.avatar = avatar;
        model.usersCount = usersCount;
        // Shares userModels with this object, as parseGroupModel does; userid is dropped.
        model.userModels = userModels;
        return model;
    }
}
