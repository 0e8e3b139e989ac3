// Stand-in for the video-room SDK's join-result callback (the SDK itself cannot be had).
package com.eduhdsdk.interfaces;

/**
 * Receives the result code of a join: 0 = joined, -1 = room information missing, others = errors.
 */
public interface JoinmeetingCallBack {
    void callBack(int code);
}
