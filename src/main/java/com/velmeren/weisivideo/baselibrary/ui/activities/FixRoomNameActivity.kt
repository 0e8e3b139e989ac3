/*
 * Lets the user rename a room. The old name and the room id arrive as intent extras, and the old
 * name prefills the field. The save button is enabled only when the trimmed text is non-empty and
 * differs from the old name. A click sends the id and the trimmed name to the presenter. On
 * success, fixRoomNameSuccess stores the name, shows a toast, posts an EventBus message and closes
 * the screen.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.text.Editable
import android.text.TextUtils
import android.widget.Toast
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseMvpActivity
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.presenters.FixRoomNamePresenter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.views.FixRoomNameView
import com.velmeren.weisivideo.baselibrary.weiget.DefaultTextWatcher
import kotlinx.android.synthetic.main.activity_fix_room_name.*
import org.greenrobot.eventbus.EventBus

/**
 * 描述：修改房间名
 */
class FixRoomNameActivity : BaseMvpActivity<FixRoomNamePresenter>(), FixRoomNameView {

    private val mPresenter: FixRoomNamePresenter by lazy {
        FixRoomNamePresenter(this, this)
    }
    /**
     * Null when the extra is absent, so any non-empty name then counts as changed.
     */
    private var mRoomOldName: String? = null
    private var mRoomNewName: String = ""
    /**
     * If this stays null, clicking save does nothing.
     */
    private var mRoomId: String? = null
    private var isNotEmptyRoomName = false

    override fun getLayoutId(): Int {
        return R.layout.activity_fix_room_name
    }

    override fun initData() {
        mRoomOldName = intent.getStringExtra(BaseConstant.KEY_PARAM1)
        mRoomId = intent.getStringExtra(BaseConstant.KEY_PARAM2)
        mRoomOldName?.let { mRoomNameEt.setText(it) }
        mRoomNameEt.requestFocus()
    }

    override fun initListener() {
        mRoomNameDelIv.setOnClickListener { mRoomNameEt.setText("") }
        mRoomNameEt.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Only whitespace counts as empty, so "   " keeps the button disabled.
                isNotEmptyRoomName = !TextUtils.isEmpty(s.toString().trim())
                setBtnIsEnable()
            }
        })
        mJoinRoomBtn.setOnClickListener {
            mRoomNewName = mRoomNameEt.text.toString().trim()
            mRoomId?.let { mPresenter.fixRoomName(it, mRoomNewName) }
        }
    }

    private fun setBtnIsEnable() {
        mRoomNewName = mRoomNameEt.text.toString().trim()
        // Compares trimmed text, so with old name "Lab", typing "Lab " still disables the button.
        val isOldName = mRoomNewName == mRoomOldName
        mJoinRoomBtn.setBtnEnable((isNotEmptyRoomName && !isOldName))
    }

    override fun initUiView() {}

    override fun fixRoomNameSuccess() {
        // This is the value captured at click time, which is the same trimmed name sent to the
        // presenter.
        AppPrefsUtil.saveRoomName(mRoomNewName)
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(MessageEvent("event_edit_room_name"))
        finish()
    }
}
