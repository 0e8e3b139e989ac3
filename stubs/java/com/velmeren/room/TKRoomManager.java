// Stand-in for the video-room SDK's room manager (the SDK itself cannot be had).
package com.velmeren.room;

/**
 * Holds the local user of the room.
 */
public class TKRoomManager {
    private static final TKRoomManager INSTANCE = new TKRoomManager();

    private final RoomUser mySelf = new RoomUser();

    private TKRoomManager() {
    }

    public static TKRoomManager getInstance() {
        return INSTANCE;
    }

    public RoomUser getMySelf() {
        return mySelf;
    }
}
