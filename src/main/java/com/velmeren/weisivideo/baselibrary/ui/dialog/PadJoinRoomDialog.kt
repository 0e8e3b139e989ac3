/*
 * Collects a room id and a nickname in a centered dialog of fixed width, looks the room up through
 * JoinRoomPresenter, and passes the result to TKSdkApi.joinRoom. Construction sets the layout,
 * fills the nickname from prefs, registers the dialog with RoomClient for join result codes, and
 * wires the listeners. Two text watchers keep isNotEmptyRoomNum and isNotEmptyName in step with
 * the fields, and the join button is enabled only while both are true. A click stores the trimmed
 * id in mRoomId, which handleRoomInfo reads when the presenter answers, and callBack turns result
 * codes into toasts.
 */
package com.velmeren.weisivideo.baselibrary.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import com.eduhdsdk.interfaces.JoinmeetingCallBack
import com.eduhdsdk.interfaces.MeetingNotify
import com.eduhdsdk.room.RoomClient
import com.velmeren.corelibrary.TKJoinRoomModel
import com.velmeren.corelibrary.TKSdkApi
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity
import com.velmeren.weisivideo.baselibrary.presenters.JoinRoomPresenter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.ConvertUtils
import com.velmeren.weisivideo.baselibrary.utils.NSLog
import com.velmeren.weisivideo.baselibrary.views.JoinRoomView
import com.velmeren.weisivideo.baselibrary.weiget.DefaultTextWatcher
import kotlinx.android.synthetic.main.dialog_join_room.*
import com.velmeren.corelibrary.R as CoreR

class PadJoinRoomDialog(mContext: Context, themeResId: Int = R.style.TKJoinRoomDialog) :
    Dialog(mContext, themeResId), JoinRoomView, JoinmeetingCallBack, MeetingNotify {

    /**
     * Kept for the presenter, toasts and string lookups, and cast to Activity in handleRoomInfo.
     */
    private var mCtx: Context = mContext

    /**
     * Lazy, so the presenter is built on the first join click rather than during construction; it
     * gets this dialog as its JoinRoomView.
     */
    private val mPresenter by lazy { JoinRoomPresenter(mCtx, this) }

    /**
     * A field that holds only whitespace counts as empty, because the watchers trim before they
     * check.
     */
    private var isNotEmptyRoomNum: Boolean = false
    private var isNotEmptyName: Boolean = false

    private var mH5RoomId = ""
    /**
     * Set on each join click and read later in handleRoomInfo, so it always holds the id from the
     * latest click.
     */
    private var mRoomId = ""

    /**
     * initView must run first: setContentView has to come before the synthetic view references
     * used in initData and initListener can resolve.
     */
    init {
        initView()
        initData()
        initListener()
    }

    override fun handleRoomInfoFailed() {
        super.handleRoomInfoFailed()
    }

    private fun initView() {
        setContentView(R.layout.dialog_join_room)
        setCanceledOnTouchOutside(false)
        //设置大小
        val lp: WindowManager.LayoutParams = window!!.attributes
        // 415dp is converted to pixels; the height is left to the theme.
        lp.width = ConvertUtils.dp2px(415f)
        lp.gravity = Gravity.CENTER
        window!!.attributes = lp
    }

    private fun initData() {

        // The same object is registered in both roles, so join result codes arrive in callBack.
        RoomClient.getInstance().regiestInterface(this,this)

        val mUserNickName = AppPrefsUtil.getUserName()
        // The saved name fills the field and sets its flag, but the room id is still empty, so the
        // button stays disabled until an id is typed.
        if (!TextUtils.isEmpty(mUserNickName)) {
            mNicknameEt.setText(mUserNickName)
            isNotEmptyName = true
        }
        setBtnIsEnable()
        mRoomIdEt.requestFocus()

        // Clears the stored H5 room id each time this dialog is built.
        AppPrefsUtil.saveFormH5RoomId("")
    }

    private fun initListener() {
        //取消按钮
        mDialogDismissIv.setOnClickListener { dismiss() }

        //房间号
        mRoomIdEt.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isNotEmptyRoomNum = !TextUtils.isEmpty(s.toString().trim())
                setBtnIsEnable()
            }
        })
        //昵称是否为空
        mNicknameEt.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isNotEmptyName = !TextUtils.isEmpty(s.toString().trim())
                setBtnIsEnable()
            }
        })

        mJoinRoomBtn.setOnClickListener {
            mRoomId = mRoomIdEt.text.toString().trim()
            NSLog.d("mRoomId :" + mRoomId + "  " + AppPrefsUtil.getRoomSerial())
            // An id that matches the stored room serial after trimming gives a toast and returns
            // before any request is made.
            if (mRoomId == AppPrefsUtil.getRoomSerial()){
                Toast.makeText(mCtx, "不能加入自己的房间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The presenter's answer arrives in handleRoomInfo or handleRoomInfoFailed.
            mPresenter.getJoinRoomInfo(mRoomId, "8")
        }
    }


    private fun setBtnIsEnable() {
        mJoinRoomBtn.setBtnEnable(isNotEmptyRoomNum && isNotEmptyName)
    }


    /**
     * setText fires the room-id watcher from initListener, which recomputes the flag and the
     * button state.
     */
    fun setH5RoomId(h5RoomId: String) {
        mH5RoomId = h5RoomId
        mRoomIdEt.setText(mH5RoomId)
        isNotEmptyRoomNum = true
    }
    override fun callBack(nRet: Int) {
        Log.d("goyw", "callBack : " + nRet);
        val rmsg: String
        // Codes 0, 100 and 4110 give an empty message, so no toast appears. Codes 3, 11, 801 and
        // 802 share one network message. Any unlisted code, such as 9999, is formatted into
        // please_contact_customer.
        rmsg = if (nRet == 0 || nRet == 100) {
            ""
        } else if (nRet == 101) {
            mCtx.getString(CoreR.string.checkmeeting_error_5005)
        } else if (nRet == 4008 || nRet == 4012) {
            mCtx.getString(CoreR.string.checkmeeting_error_4008)
        } else if (nRet == 4110) {
            ""
        } else if (nRet == 4007) {
            mCtx.getString(CoreR.string.checkmeeting_error_4007)
        } else if (nRet == 3001) {
            mCtx.getString(CoreR.string.checkmeeting_error_3001)
        } else if (nRet == 3002) {
            mCtx.getString(CoreR.string.checkmeeting_error_3002)
        } else if (nRet == 3003) {
            mCtx.getString(CoreR.string.checkmeeting_error_3003)
        } else if (nRet == 3004) {
            mCtx.getString(CoreR.string.checkmeeting_error_3004)
        } else if (nRet == 4109) {
            mCtx.getString(CoreR.string.checkmeeting_error_4109)
        } else if (nRet == 4103) {
            mCtx.getString(CoreR.string.checkmeeting_error_4103)
        } else if (nRet == 4112) {
            mCtx.getString(CoreR.string.checkmeeting_error_4112)
        } else if (nRet == 4020) {
            mCtx.getString(CoreR.string.checkmeeting_error_4020)
        } else if (nRet == 4113) {
            mCtx.getString(CoreR.string.checkmeeting_error_4113)
        } else if (nRet == 1502) {
            mCtx.getString(CoreR.string.checkmeeting_error_1502)
        } else if (nRet == 4116) {
            mCtx.getString(CoreR.string.error_4116)
        } else if (nRet == 3 || nRet == 11 || nRet == 801 || nRet == 802) {
            mCtx.getString(CoreR.string.WaitingForNetwork)
        } else if (nRet == -1) {
            mCtx.getString(CoreR.string.getroommessageerror)
        } else {
            mCtx.getString(CoreR.string.please_contact_customer, nRet)
        }
        // The empty-message cases end here without a toast.
        if (!TextUtils.isEmpty(rmsg)) {
            Toast.makeText(mCtx, rmsg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The nickname is read again at this moment, so edits made after the click are used; the user
     * id is null if the entity is null.
     */
    override fun handleRoomInfo(entity: JoinRoomEntity?) {

        val roomModel = TKJoinRoomModel()
        roomModel.roomId = mRoomId
        roomModel.nickName = mNicknameEt.text.toString().trim()
        roomModel.userRole = 2
        roomModel.userId = entity?.userid
        // The dialog's context must be an Activity, or this cast throws ClassCastException.
        TKSdkApi.joinRoom(mCtx as Activity, roomModel)
    }

    /**
     * The presenter's loading and failure hooks do nothing here.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showFailed() {
    }

    override fun hideSuccessLoading() {
    }

    /**
     * The dialog registers for MeetingNotify but ignores all of its events.
     */
    override fun joinRoomComplete() {

    }
    override fun onEnterRoomFailed(result: Int, desc: String?) {

    }
    override fun onKickOut(res: Int, fromID: String?) {
    }
    override fun onLeftRoomComplete() {
    }
    override fun onCameraDidOpenError() {
    }
    override fun onClassBegin() {
    }
    override fun onClassDismiss() {
    }
    override fun onOpenEyeProtection(isOpen: Boolean) {
    }
    override fun onWarning(code: Int) {
    }
}
