/*
 * Lets the user change avatar and nickname. The incoming UserInfoEntity extra fills the form.
 * Picking an image copies it into the cache and uploads it through the presenter, replacing
 * avatarUrl with the server URL. Saving sends the trimmed name and the current avatarUrl. On
 * success the values go to AppPrefsUtil, an "event_edit_user_info" MessageEvent carries a rebuilt
 * UserInfoEntity over EventBus, and the page closes.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseMvpActivity
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity
import com.velmeren.weisivideo.baselibrary.presenters.EditUserInfoPresenter
import com.velmeren.weisivideo.baselibrary.utils.FileUtil
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.GlideUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.views.EditUserInfoView
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton

import org.greenrobot.eventbus.EventBus


/**
 * 编辑个人资料：修改头像（相册选图后上传）和昵称
 */
class EditUserInfoActivity : BaseMvpActivity<EditUserInfoPresenter>(), EditUserInfoView {

    companion object {
        /**
         * Request code for the gallery pick, matched in onActivityResult.
         */
        private const val REQUEST_CODE_PICK_AVATAR = 3
    }

    /**
     * Built on first use, with this Activity as both context and view.
     */
    private val mPresenter: EditUserInfoPresenter by lazy { EditUserInfoPresenter(this, this) }
    private lateinit var mAvatarIv: ImageView
    private lateinit var mNameEt: EditText
    private lateinit var mSaveBtn: TKCustomColorButton

    /**
     * Profile received at launch; it is null if the extra is missing or of another type.
     */
    private var userInfo: UserInfoEntity? = null
    //当前头像地址（上传成功后为新地址）
    private var avatarUrl: String = ""
    /**
     * Name sent with the last save, reused by handlerSuccess so later edits to the field don't
     * change what gets stored.
     */
    private var newName: String = ""
    /**
     * True while an avatar upload is pending; lets showFailed tell an upload failure from a save
     * failure.
     */
    private var avatarUploading = false

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_info
    }

    override fun initUiView() {
        mAvatarIv = findViewById(R.id.mEditAvatarIv)
        mNameEt = findViewById(R.id.mEditNameEt)
        mSaveBtn = findViewById(R.id.mEditSaveBtn)
    }

    override fun initData() {
        // as? turns a missing or wrong-typed extra into null instead of throwing.
        userInfo = intent.getSerializableExtra(BaseConstant.KEY_PARAM1) as? UserInfoEntity
        avatarUrl = userInfo?.avatar ?: ""
        // An empty URL leaves the avatar view untouched.
        if (avatarUrl.isNotEmpty()) {
            GlideUtils.loadHeaderImg(this, avatarUrl, mAvatarIv)
        }
        val name = userInfo?.username ?: ""
        mNameEt.setText(name)
        // Puts the cursor at the end of the prefilled name.
        mNameEt.setSelection(mNameEt.text.length)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.mEditBackIv).setOnClickListener {
            PublicPracticalMethodFromJAVA.getInstance().activityFinish(this, R.anim.activity_right_out)
        }
        mAvatarIv.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            try {
                startActivityForResult(intent, REQUEST_CODE_PICK_AVATAR)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.screen_no_image_picker, Toast.LENGTH_SHORT).show()
            }
        }
        mSaveBtn.setOnClickListener {
            val name = mNameEt.text.toString().trim()
            // After trim, a whitespace-only name counts as empty and is rejected.
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.screen_nickname_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            newName = name
            //请求结束前不能重复保存
            mSaveBtn.setBtnEnable(false)
            // avatarUrl is read now, so it is still the original URL until an upload's callback
            // has replaced it.
            mPresenter.saveUserInfo(name, avatarUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and a cancelled pick.
        if (requestCode != REQUEST_CODE_PICK_AVATAR || resultCode != Activity.RESULT_OK) {
            return
        }
        val uri = data?.data ?: return
        // Copies the picked content URI into a cache file prefixed avatar_, because uploadImg
        // takes file paths; null means the copy failed.
        val path = FileUtil.copyToCache(this, uri, "avatar_")
        if (path == null) {
            Toast.makeText(this, R.string.screen_pick_image_failed, Toast.LENGTH_SHORT).show()
            return
        }
        avatarUploading = true
        // The callback gets the upload results; an empty list leaves avatarUrl and the image
        // unchanged.
        mPresenter.uploadImg(listOf(path)) { list ->
            avatarUploading = false
            if (list.isNotEmpty()) {
                // Only the first result is used, since exactly one path was sent.
                avatarUrl = list[0].url
                GlideUtils.loadHeaderImg(this, avatarUrl, mAvatarIv)
            }
        }
    }

    override fun showFailed() {
        // Re-enables saving after either a failed save or a failed upload.
        mSaveBtn.setBtnEnable(true)
        //上传头像失败只在这里提示（保存失败时 presenter 已提示原因）
        if (avatarUploading) {
            avatarUploading = false
            Toast.makeText(this, R.string.screen_upload_failed, Toast.LENGTH_SHORT).show()
        }
    }

    override fun handlerSuccess() {
        // Stores the sent name and the current avatar locally before notifying other screens.
        AppPrefsUtil.saveUserName(newName)
        AppPrefsUtil.saveRemoteHeaderUrl(avatarUrl)
        val info = userInfo
        // Rebuilds the profile with the new name and avatar, keeping the other fields from the
        // launch extra, or null if there was none.
        EventBus.getDefault().post(MessageEvent("event_edit_user_info",
            UserInfoEntity(info?.userid, avatarUrl, info?.mobile, info?.email, info?.sex, newName)))
        Toast.makeText(this, R.string.screen_save_success, Toast.LENGTH_SHORT).show()
        // Plain finish, without the right-out animation that the back button uses.
        finish()
    }
}
