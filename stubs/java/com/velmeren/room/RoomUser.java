// Stand-in for the video-room SDK's room user (the SDK itself cannot be had).
package com.velmeren.room;

/**
 * The local user of a room: whether it may publish video and audio.
 */
public class RoomUser {
    private boolean hasVideo;
    private boolean hasAudio;

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }
}
