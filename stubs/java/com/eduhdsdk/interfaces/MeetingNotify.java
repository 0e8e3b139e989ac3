// Stand-in for the video-room SDK's meeting-event listener (the SDK itself cannot be had).
package com.eduhdsdk.interfaces;

/**
 * Events of a joined room.
 */
public interface MeetingNotify {
    void onWarning(int code);

    void onKickOut(int reason, String fromId);

    void onCameraDidOpenError();

    void joinRoomComplete();

    void onClassBegin();

    void onClassDismiss();

    void onEnterRoomFailed(int code, String desc);

    void onOpenEyeProtection(boolean isOpen);

    void onLeftRoomComplete();
}
