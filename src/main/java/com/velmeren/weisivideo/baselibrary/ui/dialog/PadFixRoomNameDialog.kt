/*
 * Shows a fixed-width, centred dialog for renaming a room. The caller sets the room id and current
 * name, the user edits the text, and the save button sends the trimmed name to
 * FixRoomNamePresenter. The presenter reports back through the FixRoomNameView callbacks. On
 * success the new name is stored in preferences, an event is posted on the default EventBus and
 * the dialog closes. The save button is enabled only when the trimmed text is non-empty and
 * differs from the old name.
 */
package com.velmeren.weisivideo.baselibrary.ui.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.presenters.FixRoomNamePresenter
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.ConvertUtils
import com.velmeren.weisivideo.baselibrary.views.FixRoomNameView
import com.velmeren.weisivideo.baselibrary.weiget.DefaultTextWatcher
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton

import org.greenrobot.eventbus.EventBus

/**
 * @Description: 编辑房间名dialog
 */
class PadFixRoomNameDialog @JvmOverloads constructor(
        mContext: Context,
        themeResId: Int = R.style.TKJoinRoomDialog
) : Dialog(mContext, themeResId), FixRoomNameView {

    private var mCtx: Context = mContext
    private var mRoomId: String? = null
    private var isNotEmptyRoomName = false
    private var mRoomNewName: String = ""
    private var mRoomOldName: String? = null

    private val mPresenter by lazy {
        FixRoomNamePresenter(mCtx, this)
    }

    init {
        // initView must run first, because the lookups in initData and initListener need the
        // content view to be set.
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        setContentView(R.layout.dialog_fix_room_name)

        setCanceledOnTouchOutside(false)
        window!!.run {

            val layoutParams = attributes
            layoutParams.width = ConvertUtils.dp2px(415f)

            layoutParams.gravity = Gravity.CENTER
            attributes = layoutParams
        }

    }

    private fun initData() {
        findViewById<EditText>(R.id.mRoomNameEt).requestFocus()
    }

    private fun initListener() {

        findViewById<ImageView>(R.id.mDialogDismissIv).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.mRoomNameDelIv).setOnClickListener {
            findViewById<EditText>(R.id.mRoomNameEt).setText("")
        }


        findViewById<EditText>(R.id.mRoomNameEt).addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                isNotEmptyRoomName = !TextUtils.isEmpty(s.toString().trim())
                setBtnIsEnable()
            }
        })
        findViewById<TKCustomColorButton>(R.id.mJoinRoomBtn).setOnClickListener {
            // The name is read again at click time, and nothing is sent if setRoomId was never
            // called.
            mRoomNewName = findViewById<EditText>(R.id.mRoomNameEt).text.toString().trim()
            mRoomId?.let {
                mPresenter.fixRoomName(it, mRoomNewName)
            }
        }
    }

    fun setRoomId(roomId: String): PadFixRoomNameDialog {
        mRoomId = roomId
        return this
    }

    fun setRoomName(roomName: String): PadFixRoomNameDialog {
        // The old name is stored before setText, because setText fires the text watcher and
        // setBtnIsEnable compares against this value; passing the current name therefore leaves
        // the button disabled.
        mRoomOldName = roomName
        roomName?.let {
            findViewById<EditText>(R.id.mRoomNameEt).setText(mRoomOldName)
        }
        return this
    }


    private fun setBtnIsEnable() {

        val isEnable = isNotEmptyRoomName
        mRoomNewName = findViewById<EditText>(R.id.mRoomNameEt).text.toString().trim()
        // This is true when the trimmed text equals the old name. With old name "Room A", typing
        // "Room A " keeps the button off, while "Room B" turns it on.
        val isDiffName = mRoomNewName == mRoomOldName
        val isAllow = isEnable && !isDiffName
        findViewById<TKCustomColorButton>(R.id.mJoinRoomBtn).setBtnEnable(isAllow)
    }

    override fun fixRoomNameSuccess() {
        // mRoomNewName holds the trimmed text read at the last click or text change.
        AppPrefsUtil.saveRoomName(mRoomNewName)
        Toast.makeText(mCtx, "保存成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(MessageEvent("event_edit_room_name"))
        dismiss()
    }

    override fun showLoading() {

    }

    override fun showFailed() {

    }

    override fun hideLoading() {

    }

    override fun hideSuccessLoading() {

    }

}
