// Stand-in for the video-room SDK's join parameters (the SDK itself cannot be had).
package com.velmeren.corelibrary;

/**
 * What to join: room number, nickname, role (0 host, 2 guest), user id and room password.
 */
public class TKJoinRoomModel {
    private String roomId;
    private String nickName;
    private int userRole;
    private String userId;
    private String pwd;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
