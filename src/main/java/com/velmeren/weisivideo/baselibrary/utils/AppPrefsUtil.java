/*
 * Stores user and room strings in one key-value file, named by BaseConstant.TABLE_PREFS, through a
 * lazily created SPUtils instance. Each public method pairs with one private key constant and goes
 * through save or get. Both of these map null to "", so a saved null reads back as "" and no
 * getter returns null. The user ID has a saver here but no getter.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import com.velmeren.weisivideo.baselibrary.common.BaseConstant;

/**
 * 用户与房间信息的本地存储（文件 BaseConstant.TABLE_PREFS），读取结果均不为null，未存储时为""
 */
public class AppPrefsUtil {

    /**
     * These strings are the names written to storage; renaming one makes values saved under the
     * old name unreadable.
     */
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_REMOTE_HEADER_URL = "remote_header_url";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ROOM_SERIAL = "room_serial";
    private static final String KEY_SERVICE_TEL = "service_tel";
    private static final String KEY_VIP_EXPIRE = "vip_expire";
    private static final String KEY_VIP_NAME = "vip_name";
    private static final String KEY_ROOM_NAME = "room_name";
    private static final String KEY_FORM_H5_ROOM_ID = "form_h5_room_id";

    /**
     * volatile lets other threads see a fully built instance once the double-checked creation in
     * sp() assigns it.
     */
    private static volatile SPUtils spUtils;

    /**
     * The outer check skips locking after creation. The inner check inside the lock stops two
     * threads that passed the outer check together from each creating an instance.
     */
    private static SPUtils sp() {
        if (spUtils == null) {
            synchronized (AppPrefsUtil.class) {
                if (spUtils == null) {
                    spUtils = new SPUtils(BaseConstant.TABLE_PREFS);
                }
            }
        }
        return spUtils;
    }

    private static void save(String key, String value) {
        // Null is stored as "", so a later read cannot tell a saved null from a key that was never
        // written.
        sp().put(key, value == null ? "" : value);
    }

    private static String get(String key) {
        // The default "" covers missing keys; the extra null check still guarantees "" if SPUtils
        // returns null.
        String value = sp().getString(key, "");
        return value == null ? "" : value;
    }

    //用户名
    public static String getUserName() {
        return get(KEY_USER_NAME);
    }

    public static void saveUserName(String userName) {
        save(KEY_USER_NAME, userName);
    }

    //头像地址
    public static String getRemoteHeaderUrl() {
        return get(KEY_REMOTE_HEADER_URL);
    }

    public static void saveRemoteHeaderUrl(String url) {
        save(KEY_REMOTE_HEADER_URL, url);
    }

    //用户ID
    public static void saveUserId(String userId) {
        save(KEY_USER_ID, userId);
    }

    //自己的房间号
    public static String getRoomSerial() {
        return get(KEY_ROOM_SERIAL);
    }

    public static void saveRoomSerial(String serial) {
        save(KEY_ROOM_SERIAL, serial);
    }

    //客服电话
    public static String getServiceTel() {
        return get(KEY_SERVICE_TEL);
    }

    public static void saveServiceTel(String tel) {
        save(KEY_SERVICE_TEL, tel);
    }

    //会员到期时间
    public static String getVipExpire() {
        return get(KEY_VIP_EXPIRE);
    }

    public static void saveVipExpire(String expire) {
        save(KEY_VIP_EXPIRE, expire);
    }

    //会员卡名称
    public static String getVipName() {
        return get(KEY_VIP_NAME);
    }

    public static void saveVipName(String vipName) {
        save(KEY_VIP_NAME, vipName);
    }

    //房间名称
    public static String getRoomName() {
        return get(KEY_ROOM_NAME);
    }

    public static void saveRoomName(String roomName) {
        save(KEY_ROOM_NAME, roomName);
    }

    //从H5进入时带的房间号
    public static String getFormH5RoomId() {
        return get(KEY_FORM_H5_ROOM_ID);
    }

    public static void saveFormH5RoomId(String roomId) {
        save(KEY_FORM_H5_ROOM_ID, roomId);
    }
}
