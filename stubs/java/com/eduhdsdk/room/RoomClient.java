// Stand-in for the video-room SDK's room client (the SDK itself cannot be had): it checks a join,
// asks for the camera and microphone, and reports the result through the registered callbacks; it
// does not open a real room.
package com.eduhdsdk.room;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eduhdsdk.interfaces.JoinmeetingCallBack;
import com.eduhdsdk.interfaces.MeetingNotify;
import com.velmeren.corelibrary.TKJoinBackRoomModel;
import com.velmeren.corelibrary.TKJoinRoomModel;
import com.velmeren.room.TKRoomManager;

/**
 * Keeps the latest registered callback pair and the join waiting for permissions.
 * Result codes: 0 = joined, -1 = room number / nickname (or playback address) missing.
 */
public class RoomClient {
    private static final String TAG = "RoomClient";

    /** Request code of the camera + microphone request made by a join. */
    public static final int REQUEST_CODE_JOIN_ROOM = 1101;

    private static final String[] JOIN_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    };

    private static final RoomClient INSTANCE = new RoomClient();

    private JoinmeetingCallBack joinmeetingCallBack;
    private MeetingNotify meetingNotify;
    /** The join waiting for the permission answer, or null. */
    private TKJoinRoomModel pendingJoin;

    private RoomClient() {
    }

    public static RoomClient getInstance() {
        return INSTANCE;
    }

    /** Registers the receivers of join results and room events; the latest pair replaces the earlier one. */
    public void regiestInterface(JoinmeetingCallBack callBack, MeetingNotify notify) {
        joinmeetingCallBack = callBack;
        meetingNotify = notify;
    }

    /** Joins a live room; asks for the camera and microphone first when they are not granted. */
    public void joinRoom(Activity activity, TKJoinRoomModel model) {
        if (model == null || isBlank(model.getRoomId()) || isBlank(model.getNickName())) {
            Log.w(TAG, "joinRoom: room number or nickname missing");
            pendingJoin = null;
            reportResult(-1);
            return;
        }
        Log.i(TAG, "joinRoom: room " + model.getRoomId() + ", nickname " + model.getNickName()
                + ", role " + model.getUserRole());
        if (allGranted(activity)) {
            pendingJoin = null;
            TKRoomManager.getInstance().getMySelf().setHasVideo(true);
            TKRoomManager.getInstance().getMySelf().setHasAudio(true);
            completeJoin(model);
        } else {
            pendingJoin = model;
            Log.i(TAG, "joinRoom: asking for camera and microphone");
            ActivityCompat.requestPermissions(activity, JOIN_PERMISSIONS, REQUEST_CODE_JOIN_ROOM);
        }
    }

    /** Opens a recording; needs a room number and a playback address. */
    public void joinPlayBackRoom(Activity activity, TKJoinBackRoomModel model) {
        if (model == null || isBlank(model.getRoomId()) || isBlank(model.getUrl())) {
            Log.w(TAG, "joinPlayBackRoom: room number or playback address missing");
            reportResult(-1);
            return;
        }
        Log.i(TAG, "joinPlayBackRoom: room " + model.getRoomId() + ", url " + model.getUrl());
        reportResult(0);
        if (meetingNotify != null) {
            meetingNotify.joinRoomComplete();
        }
    }

    /**
     * Called after the permission answer: finishes the join that was waiting for it (with whatever
     * devices were granted). Does nothing when no join is waiting.
     */
    public void checkPermissionsFinshJoinRoom(Activity activity) {
        TKJoinRoomModel model = pendingJoin;
        if (model == null) {
            Log.d(TAG, "checkPermissionsFinshJoinRoom: no join waiting");
            return;
        }
        pendingJoin = null;
        completeJoin(model);
    }

    private void completeJoin(TKJoinRoomModel model) {
        Log.i(TAG, "joined room " + model.getRoomId());
        reportResult(0);
        if (meetingNotify != null) {
            meetingNotify.joinRoomComplete();
        }
    }

    private void reportResult(int code) {
        if (joinmeetingCallBack != null) {
            joinmeetingCallBack.callBack(code);
        } else {
            Log.w(TAG, "no callback registered for result " + code);
        }
    }

    private static boolean allGranted(Activity activity) {
        for (String permission : JOIN_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBlank(String s) {
        return s == null || TextUtils.isEmpty(s.trim());
    }
}
