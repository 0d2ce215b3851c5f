package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one room (details, create, update, members changed) or a page of rooms.
 */
public class RoomDataModel extends BaseModel {

    public RoomData data;

    public static class RoomData {
        public RoomModel room;
        public List<RoomModel> list;
    }
}
