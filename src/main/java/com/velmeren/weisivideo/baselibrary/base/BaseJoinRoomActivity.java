/*
 * Base activity that registers itself with the RoomClient singleton to receive room-join results
 * and meeting notifications, and turns join result codes into long toasts. onCreate registers the
 * instance for both callback kinds. callBack later receives an integer code, clears the joining
 * flag and shows the mapped message. Permission results update the local user's audio and video
 * flags in TKRoomManager, then hand control back to RoomClient to finish joining. Most
 * notification hooks are empty, so subclasses override only the ones they need.
 */
package com.velmeren.weisivideo.baselibrary.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.eduhdsdk.interfaces.JoinmeetingCallBack;
import com.eduhdsdk.interfaces.MeetingNotify;
import com.eduhdsdk.room.RoomClient;
import com.velmeren.corelibrary.R;
import com.velmeren.room.TKRoomManager;
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent;
import com.velmeren.weisivideo.baselibrary.presenters.BasePresenter;
import com.velmeren.weisivideo.baselibrary.utils.NSLog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseJoinRoomActivity extends
        BaseMvpActivity<BasePresenter<?>> implements JoinmeetingCallBack, MeetingNotify {
    /**
     * Never set in this class; a subclass that sets it sees it cleared on every join result and
     * whenever the activity stops.
     */
    protected boolean isJoiningRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NSLog.d("BaseJoinRoomActivity");
        // The same instance is passed twice, once per interface, so join results and meeting
        // notifications both arrive here.
        RoomClient.getInstance().regiestInterface(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground resets the flag, so on return no join is considered in progress.
        isJoiningRoom = false;
    }

    @Override
    public void callBack(int arg) {
        Log.d("goyw", "callBack activity : " + arg);
        // Any result, success or error, ends the join attempt, so the flag is cleared before the
        // code is examined.
        isJoiningRoom = false;
        // An empty message means no toast: codes 0, 100 and 4110 leave it empty and pass the
        // isEmpty check silently.
        String msg = "";
        switch (arg) {
            case 0: // 进入房间成功
                break;
            case 101:
                msg = getString(R.string.checkmeeting_error_5005);
                break;
            case 4008:
            case 4012:
                msg = getString(R.string.checkmeeting_error_4008);
                break;
            case 3:
            case 11:
            case 802:
            case 801: // 网络异常
                msg = getString(R.string.WaitingForNetwork);
                break;
            case 100: // 不弹吐司
                break;
            case -1:
                msg = getString(R.string.getroommessageerror);
                break;
            case 4110:
                break;
            case 4007:
                msg = getString(R.string.checkmeeting_error_4007);
                break;
            case 3001:
                msg = getString(R.string.checkmeeting_error_3001);
                break;
            case 3002:
                msg = getString(R.string.checkmeeting_error_3002);
                break;
            case 3003:
                msg = getString(R.string.checkmeeting_error_3003);
                break;
            case 3004:
                msg = getString(R.string.checkmeeting_error_3004);
                break;
            case 4109:
                msg = getString(R.string.checkmeeting_error_4109);
                break;
            case 4103:
                msg = getString(R.string.checkmeeting_error_4103);
                break;
            case 4112:
                msg = getString(R.string.checkmeeting_error_4112);
                break;
            case 4020:
                msg=getString(R.string.checkmeeting_error_4020);
                break;
            case 4113:
                msg=getString(R.string.checkmeeting_error_4113);
                break;
            case 1502:
                msg=getString(R.string.checkmeeting_error_1502);
                break;
            case 4116:
                msg =getString(R.string.error_4116);
                break;
            default:
                // Unlisted codes use a formatted fallback with the code itself as the argument;
                // for example, an unknown 5000 shows the contact-customer text containing 5000.
                msg = getString(R.string.please_contact_customer, arg);
                break;
        }
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWarning(int warning) {
    }

    @Override
    public void onKickOut(final int reason, String result) {
    }

    @Override
    public void onCameraDidOpenError() {
    }

    @Override
    public void joinRoomComplete() {
    }

    @Override
    public void onClassBegin() {
        // Handler() binds to the calling thread's looper, and the refresh event is posted to
        // EventBus one second after the class begins, not immediately.
        new Handler().postDelayed(() -> EventBus.getDefault().post(new MessageEvent("event_refresh_vip_info")), 1000);
    }

    @Override
    public void onClassDismiss() {

    }

    @Override
    public void onEnterRoomFailed(int code, String msg) {

    }

    @Override
    public void onOpenEyeProtection(boolean flag) {

    }

    @Override
    public void onLeftRoomComplete() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void hideSuccessLoading() {

    }

    @Override
    public void showFailed() {

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks permissions and grantResults in parallel by index. Only a grant sets a flag, so a
        // denied camera or microphone leaves the previous hasVideo or hasAudio value untouched,
        // and other permissions are ignored.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKRoomManager.getInstance().getMySelf().setHasVideo(true);
                }
            } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKRoomManager.getInstance().getMySelf().setHasAudio(true);
                }
            }
        }
        // Runs after every permission result, whether granted, denied or an empty array, so
        // RoomClient always gets the chance to continue joining.
        RoomClient.getInstance().checkPermissionsFinshJoinRoom(this);
    }

}
