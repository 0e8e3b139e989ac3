// Stand-in for the video-room SDK's playback parameters (the SDK itself cannot be had).
package com.velmeren.corelibrary;

/**
 * Which recording to play: room number, room name, recording title and its addresses.
 */
public class TKJoinBackRoomModel {
    private String roomId;
    private String name;
    private String title;
    private String url;
    private String mp4url;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMp4url() {
        return mp4url;
    }

    public void setMp4url(String mp4url) {
        this.mp4url = mp4url;
    }
}
