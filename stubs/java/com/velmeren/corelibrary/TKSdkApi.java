// Stand-in for the video-room SDK's entry point (the SDK itself cannot be had): it records what is
// joined and lets RoomClient report the result; it does not open a real room.
package com.velmeren.corelibrary;

import android.app.Activity;

import com.eduhdsdk.room.RoomClient;

/**
 * Joins live rooms and playback rooms. The last joined models are kept so runs and tests can see
 * what was joined.
 */
public final class TKSdkApi {
    private static TKJoinRoomModel lastJoinRoom;
    private static TKJoinBackRoomModel lastPlayBackRoom;

    private TKSdkApi() {
    }

    public static void joinRoom(Activity activity, TKJoinRoomModel model) {
        lastJoinRoom = model;
        RoomClient.getInstance().joinRoom(activity, model);
    }

    public static void joinPlayBackRoom(Activity activity, TKJoinBackRoomModel model) {
        lastPlayBackRoom = model;
        RoomClient.getInstance().joinPlayBackRoom(activity, model);
    }

    /** The model of the last joinRoom call, or null when none was made. */
    public static TKJoinRoomModel getLastJoinRoom() {
        return lastJoinRoom;
    }

    /** The model of the last joinPlayBackRoom call, or null when none was made. */
    public static TKJoinBackRoomModel getLastPlayBackRoom() {
        return lastPlayBackRoom;
    }
}
