/*
 * Collects a room number and a nickname, and enables the join button only when both are non-empty
 * after trimming. Both fields can be prefilled, from an intent extra and from the stored user
 * name, and initData then sets the matching flags directly. A click rejects the user's own stored
 * room serial and otherwise asks the presenter for room info. The presenter answers through
 * handleRoomInfo, which builds a TKJoinRoomModel and hands it to TKSdkApi.joinRoom.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.text.Editable
import android.text.TextUtils
import android.widget.Toast
import com.velmeren.corelibrary.TKJoinRoomModel
import com.velmeren.corelibrary.TKSdkApi
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseJoinRoomActivity
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity
import com.velmeren.weisivideo.baselibrary.presenters.JoinRoomPresenter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.NSLog
import com.velmeren.weisivideo.baselibrary.views.JoinRoomView
import com.velmeren.weisivideo.baselibrary.weiget.DefaultTextWatcher
import kotlinx.android.synthetic.main.activity_join_room.*

class JoinRoomActivity : BaseJoinRoomActivity(), JoinRoomView {

    private val mPresenter: JoinRoomPresenter by lazy {
        JoinRoomPresenter(this, this)
    }
    private var mRoomId = ""
    var isNotEmptyRoomNum = false
    var isNotEmptyName = false

    override fun getLayoutId(): Int {
        return R.layout.activity_join_room
    }

    override fun initData() {
        // A prefilled room number is marked non-empty without being trimmed or checked.
        intent.getStringExtra(BaseConstant.KEY_PARAM1)?.let {
            mRoomIdEt.setText(it)
            isNotEmptyRoomNum = true
        }
        val userName = AppPrefsUtil.getUserName()
        if (!TextUtils.isEmpty(userName)) {
            mNicknameEt.setText(userName)
            isNotEmptyName = true
        }
        // Sets the initial button state from the flags assigned above.
        setBtnIsEnable()
        mRoomIdEt.requestFocus()
        // Overwrites the stored H5 room id with an empty string each time this screen initializes.
        AppPrefsUtil.saveFormH5RoomId("")
    }

    override fun initListener() {
        mRoomIdEt.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isNotEmptyRoomNum = !TextUtils.isEmpty(s.toString().trim())
                setBtnIsEnable()
            }
        })
        mNicknameEt.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isNotEmptyName = !TextUtils.isEmpty(s.toString().trim())
                setBtnIsEnable()
            }
        })
        mJoinRoomBtn.setOnClickListener {
            mRoomId = mRoomIdEt.text.toString().trim()
            // Both sides are compared as strings after trimming the input, so a stored serial of
            // "123" rejects " 123 ".
            if (mRoomId == AppPrefsUtil.getRoomSerial()) {
                Toast.makeText(this, "不能加入自己的房间", Toast.LENGTH_SHORT).show()
            } else {
                mPresenter.getJoinRoomInfo(mRoomId, "8")
            }
        }
    }

    override fun initUiView() {

    }

    private fun setBtnIsEnable() {
        mJoinRoomBtn.setBtnEnable((isNotEmptyRoomNum && isNotEmptyName))
    }

    override fun handleRoomInfo(entity: JoinRoomEntity?) {
        val roomModel = TKJoinRoomModel()
        // Uses the room id captured at click time, while the nickname is read from the field now.
        roomModel.roomId = mRoomId
        roomModel.nickName = mNicknameEt.text.toString().trim()
        roomModel.userRole = 2
        // Null when the presenter delivers a null entity.
        roomModel.userId = entity?.userid
        TKSdkApi.joinRoom(this@JoinRoomActivity, roomModel)
    }

    override fun handleRoomInfoFailed() {
        // Calls the JoinRoomView default explicitly, not the base activity's version.
        super<JoinRoomView>.handleRoomInfoFailed()
    }

    override fun onDestroy() {
        super.onDestroy()
        NSLog.d("onDestroy onDestroy")
    }
}
