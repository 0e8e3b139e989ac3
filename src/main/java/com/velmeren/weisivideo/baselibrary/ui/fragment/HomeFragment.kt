/*
 * Drives the home screen. It asks HomePresenter for the account's home data and shows the room
 * number, room name and membership state. Taps become joining, sharing, renaming or scanning for a
 * room. Data comes in through showHomeInfo, which stores the room serial in mRoomId and decides
 * isJoinRoomValid; most click handlers read those two fields, so before the first reply they see
 * an empty id and a false flag. Join replies come back in handleRoomInfo and scan results in
 * onActivityResult. EventBus events from other screens update the header, room name or VIP state
 * while the fragment lives.
 */
package com.velmeren.weisivideo.baselibrary.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.velmeren.corelibrary.TKJoinRoomModel
import com.velmeren.corelibrary.TKSdkApi
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseJoinRoomFragment
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.common.toNumber
import com.velmeren.weisivideo.baselibrary.entity.HomeInfoEntity
import com.velmeren.weisivideo.baselibrary.entity.JoinRoomEntity
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser
import com.velmeren.weisivideo.baselibrary.presenters.HomePresenter
import com.velmeren.weisivideo.baselibrary.ui.activities.BuyMembershipCardActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.FixRoomNameActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.JoinRoomActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.QRCodeRoomActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.QRCodeScanActivity
import com.velmeren.weisivideo.baselibrary.ui.dialog.PadFixRoomNameDialog
import com.velmeren.weisivideo.baselibrary.ui.dialog.PadJoinRoomDialog
import com.velmeren.weisivideo.baselibrary.ui.dialog.TKRenewDialog
import com.velmeren.weisivideo.baselibrary.ui.dialog.WebJoinRoomDialog
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.DateUtil
import com.velmeren.weisivideo.baselibrary.utils.GlideUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.TKCopyUtil
import com.velmeren.weisivideo.baselibrary.utils.TKDoubleTapHelper
import com.velmeren.weisivideo.baselibrary.views.HomeView
import com.velmeren.weisivideo.baselibrary.weiget.TKCustomColorButton
import com.velmeren.weisivideo.baselibrary.weiget.dialog.TKShareDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 *    desc   : 首页
 */
class HomeFragment: BaseJoinRoomFragment<HomePresenter>(), HomeView {
    /**
     * Built on the first share tap and then reused; the room id and link type are set again on
     * every tap, so it shares the current mRoomId.
     */
    private var mShareDialog: TKShareDialog? = null
    /**
     * vip到期时间
     */
    private var vipExpire: String? = null
    /**
     * 先给一个false，等待服务器下发
     */
    var isJoinRoomValid: Boolean = false

    /**
     * 创建presenter并赋值
     */
    private val mPresenter: HomePresenter by lazy {
        // Built on first use, which needs mActivity to be non-null at that moment; the first
        // access in this class is in initData.
        HomePresenter(mActivity!!, this)
    }

    /**
     * Assigned in initData; the scan click handler uses it, so it must be set before that handler
     * runs.
     */
    private lateinit var rxPermissions: RxPermissions

    /**
     * Room serial from the last showHomeInfo; it stays empty until then, which the free-use button
     * checks before asking to join.
     */
    private var mRoomId = ""


    /**
     * Built once on the first web-join tap; its room id is set only at that time, so later values
     * of mRoomId do not reach an existing dialog.
     */
    var webJoinRoomDialog: WebJoinRoomDialog?= null
    // 注册EventBus
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so events are received for the whole fragment
        // lifetime.
        EventBus.getDefault().register(this)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_SCAN matches the scan launch in the camera-permission handler. Other results
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == BaseConstant.REQUEST_CODE_SCAN) {
            val result = data?.getStringExtra(BaseConstant.KEY_PARAM1)
            result?.apply {
                // Both path markers must be present; anything else is rejected as a wrong QR code.
                if (!(this.contains("wssx/") && this.contains("enterRoom/"))) {
                    Toast.makeText(mActivity,"二维码错误",Toast.LENGTH_LONG).show()
                    return
                }
                // Works from the last enterRoom/ so earlier path parts are dropped; for example, a
                // result ending in enterRoom/123?k=v&t=99 gives temp "enterRoom/123?k=v&t=99".
                val temp = result.substring(this.lastIndexOf("enterRoom/"))
                // Everything after &t= is taken as the deadline; when &t= is missing, the string
                // "0" is converted instead. In the example this is "99".
                val deadline = temp.substringAfter("&t=", "0").toNumber()
                // Compared in seconds, so the millisecond clock is divided by 1000; a deadline of
                // 99 is long past and the code is rejected.
                if (deadline < System.currentTimeMillis() / 1000) {
                    Toast.makeText(requireActivity(), "该二维码已过期", Toast.LENGTH_SHORT).show()
                    return
                }
                // The room id runs from after the first slash (the one ending enterRoom) up to ?,
                // or to the end when there is no query; the example yields "123".
                val roomId = temp.substring(temp.indexOf("/") + 1, if (temp.contains("?")) temp.indexOf("?") else temp.length)
                // Tablets join in a dialog prefilled with the room id, and phones open
                // JoinRoomActivity with it as KEY_PARAM1; onResume uses the same split.
                if (ScreenTools.getInstance().isPad(mActivity)) {
                    val padJoinRoomDialog = PadJoinRoomDialog(mActivity!!)
                    padJoinRoomDialog.setH5RoomId(roomId)
                    padJoinRoomDialog.show()
                } else {
                    requireActivity().startActivity<JoinRoomActivity>(BaseConstant.KEY_PARAM1 to roomId)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.fragment_home
    }
    companion object {
        @JvmStatic
        fun newInstance()= HomeFragment()
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a name stored while the fragment was paused shows up; the
        // stored user name wins, and the mobile number is the fallback when it is empty.
        val userName = AppPrefsUtil.getUserName()
        if (!TextUtils.isEmpty(userName)) {
            requireView().findViewById<TextView>(R.id.mUserNameTv).text = userName
        } else {
            val userNumber = MySPUtilsUser.getInstance().userMobile
            requireView().findViewById<TextView>(R.id.mUserNameTv).text = userNumber
        }
        val headImgUrl = AppPrefsUtil.getRemoteHeaderUrl()
        // Without a stored URL, the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(headImgUrl)) {
            GlideUtils.loadHeaderImg(mActivity!!, headImgUrl, requireView().findViewById(R.id.mHeadImgIv))
        }

        // A room id stored for joining from the web starts the join flow on each resume while the
        // stored value is non-empty; it is not cleared here.
        val h5RoomId = AppPrefsUtil.getFormH5RoomId()
        if (!TextUtils.isEmpty(h5RoomId)) {
            if (ScreenTools.getInstance().isPad(mActivity)) {
                val padJoinRoomDialog = PadJoinRoomDialog(mActivity!!)
                padJoinRoomDialog.setH5RoomId(h5RoomId)
                padJoinRoomDialog.show()
            } else {
               requireActivity().startActivity<JoinRoomActivity>(BaseConstant.KEY_PARAM1 to h5RoomId)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 接收event信息，更新头像和昵称
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEventData(messageEvent: MessageEvent) {
        // Delivered on the main thread because every branch updates views through requireView,
        // which needs the fragment's view to exist.
        if ("event_edit_user_info" == messageEvent.message_type) {
            // The payload is used only when it is a UserInfoEntity; other payloads with this type
            // are ignored.
            if (messageEvent.message is UserInfoEntity) {
                val userInfoEntity = messageEvent.message as UserInfoEntity
                GlideUtils.loadHeaderImg(mActivity!!, userInfoEntity.avatar, requireView().findViewById(R.id.mHeadImgIv))
                requireView().findViewById<TextView>(R.id.mUserNameTv).text = userInfoEntity.username
            }
        } else if ("event_edit_room_name" == messageEvent.message_type) {
            // The new name is read from preferences, not from the event; an empty stored name
            // leaves the label unchanged.
            val editRoomName = AppPrefsUtil.getRoomName()
            if (!TextUtils.isEmpty(editRoomName)) {
                requireView().findViewById<TextView>(R.id.mRoomNameTv).text = editRoomName
            }
        } else if ("event_refresh_vip_info" == messageEvent.message_type) { // 刷新VIP信息
            // Reloads home data so that showHomeInfo recomputes the VIP label and isJoinRoomValid.
            mPresenter.getHomeInfo()
        }
    }

    override fun initListener() {
        //web端加入房间
        requireView().findViewById<TextView>(R.id.mWebJoinRoomBtn).setOnClickListener {
            // isJoinRoomValid is false until showHomeInfo runs, and the web-join dialog's failure
            // callback sets it back to false, so later taps take the renew branch.
            if (isJoinRoomValid) {
                if (null == webJoinRoomDialog) {
                    webJoinRoomDialog = WebJoinRoomDialog(mActivity!!)
                    webJoinRoomDialog?.setOnFailedListener {
                        isJoinRoomValid = false
                    }
                    webJoinRoomDialog?.setRoomId(mRoomId)
                }
                webJoinRoomDialog?.show()
            } else {
                // With no expiry known, a tap while joining is not allowed does nothing; otherwise
                // the renew dialog offers the membership purchase screen.
                if (vipExpire != null) {
                    val renewDialog = TKRenewDialog(mActivity!!)
                    renewDialog.setVipExpire(vipExpire).setOnRenewListener {
                        PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity,
                                BuyMembershipCardActivity::class.java, -1, null,
                                false, R.anim.activity_right_in, R.anim.activity_xhold)
                    }.show()
                }
            }

        }

        // 扫描
        requireView().findViewById<ImageView>(R.id.mHomeScanIv).setOnClickListener {
            // The scanner opens only after the camera permission is granted; its result returns
            // through onActivityResult with REQUEST_CODE_SCAN.
            rxPermissions.request(Manifest.permission.CAMERA).subscribe { granted ->
                if (granted) {
                    val intent = Intent(mActivity,QRCodeScanActivity::class.java)
                    startActivityForResult(intent, BaseConstant.REQUEST_CODE_SCAN)
                } else {
                    Toast.makeText(requireActivity(), "无法获取相机权限, 请到设置中去开启", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // 复制房间号
        requireView().findViewById<ImageView>(R.id.mCopyIv).setOnClickListener {
            // Copies the displayed room number, which showHomeInfo fills from the serial.
            val text = requireView().findViewById<TextView>(R.id.mRoomIdCopyTv).text.toString().trim()
            TKCopyUtil.copy(mActivity!!, text)
            Toast.makeText(requireActivity(), "复制成功", Toast.LENGTH_SHORT).show()
        }
        // 加入房间
        requireView().findViewById<LinearLayout>(R.id.mJoinRoomLl).setOnClickListener {
            if (ScreenTools.getInstance().isPad(mActivity)){ //pad加入
                val dialog = PadJoinRoomDialog(mActivity!!)
                dialog.show()
            }else{ //手机加入
               requireActivity().startActivity<JoinRoomActivity>()
            }
        }
        // 修改房间名称
        requireView().findViewById<LinearLayout>(R.id.mRoomNameLl).setOnClickListener {
            // The current label and mRoomId are passed on so the rename screen or dialog starts
            // from the existing name.
            val roomNameStr = requireView().findViewById<TextView>(R.id.mRoomNameTv).text.toString().trim()
            if (ScreenTools.getInstance().isPad(mActivity)) {
                val padFixRoomNameDialog = PadFixRoomNameDialog(mActivity!!)
                padFixRoomNameDialog.setRoomId(mRoomId).setRoomName(roomNameStr).show()
            } else {
                requireActivity().startActivity<FixRoomNameActivity>(BaseConstant.KEY_PARAM1 to roomNameStr, BaseConstant.KEY_PARAM2 to mRoomId)
            }
        }
        //房间二维码
        requireView().findViewById<LinearLayout>(R.id.mHomeQrCodeLl).setOnClickListener {
            requireActivity().startActivity<QRCodeRoomActivity>(BaseConstant.KEY_PARAM1 to mRoomId)
        }
        // 分享
        requireView().findViewById<LinearLayout>(R.id.mHomeShareLl).setOnClickListener {

            if (mShareDialog==null) {
                mShareDialog = TKShareDialog(mActivity!!)
            }
            mShareDialog!!.setShareRoomId(mRoomId).setShareType(TKShareDialog.TYPE_LINK)
            mShareDialog?.show()
        }
        //免费开始
        requireView().findViewById<TKCustomColorButton>(R.id.mFreeUseBtn).setOnClickListener {
            // Returns early when TKDoubleTapHelper reports a repeated tap, so one press sends at
            // most one join request.
            if (TKDoubleTapHelper.doubleClick()) return@setOnClickListener
            if (isJoinRoomValid) {
                if(!TextUtils.isEmpty(mRoomId)) {
                    // handleRoomInfo is the HomeView callback that turns a room reply into an SDK
                    // join.
                    mPresenter.getJoinRoomInfo(mRoomId,"7")
                } else {
                    Toast.makeText(requireActivity(), "没有获取到房间号", Toast.LENGTH_SHORT).show()
                }
            } else {
                if (vipExpire != null) {
                    val renewDialog = TKRenewDialog(mActivity!!)
                    renewDialog.setVipExpire(vipExpire).setOnRenewListener {
                        PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity,
                                BuyMembershipCardActivity::class.java, -1, null,
                                false, R.anim.activity_right_in, R.anim.activity_xhold)
                    }.show()
                }
            }

        }
        // vip重新开通
        requireView().findViewById<TextView>(R.id.mHomeVipRenew).setOnClickListener {
            PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity,
                    BuyMembershipCardActivity::class.java, -1, null,
                    false, R.anim.activity_right_in, R.anim.activity_xhold)
        }
    }


    override fun showHomeInfo(data: HomeInfoEntity?) {
        var vipName: String? = null
        // 更新首页数据
        data?.apply {
            // A null data leaves mRoomId and the labels as they were, and the VIP part below then
            // takes the no-membership branch because member is null.
            mRoomId = this.serial
            AppPrefsUtil.saveRoomSerial(this.serial)
            AppPrefsUtil.saveServiceTel(this.service_tel)
            requireView().findViewById<TextView>(R.id.mRoomIdCopyTv).text = this.serial
            requireView().findViewById<TextView>(R.id.mRoomNameTv).text = this.roomname
        }
        // 更新VIP信息
        val member = data?.member
        vipName = member?.name
        // Kept in a field so the join and web-join buttons can pass it to the renew dialog later;
        // it stays null when no member info came back.
        vipExpire = member?.expire
        //请在这做空判断，后面不能空判断（有空指针的可能或者null str的可能）
        if (!TextUtils.isEmpty(vipExpire)) {
            // vipExpireDate2Time must return epoch milliseconds for this comparison with
            // currentTimeMillis to hold; an expiry later than now counts as active.
            val expireTimeStamp = DateUtil.vipExpireDate2Time(vipExpire)
            val currentTimeStamp = System.currentTimeMillis()
            // Active: the label shows the expiry plus 到期, the renew link is hidden, the icon is
            // light, and joining is allowed. Expired: the label shows 已过期, the renew link is
            // shown, the icon is dark, and joining is blocked.
            if (expireTimeStamp > currentTimeStamp) {
                requireView().findViewById<TextView>(R.id.mHomeVipTv).text = "$vipExpire" + "到期"
                requireView().findViewById<TextView>(R.id.mHomeVipRenew).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.mHomeVipIv).setImageResource(R.drawable.icon_vip_light)
                requireView().findViewById<ImageView>(R.id.mHomeVipIv).visibility = View.VISIBLE
                isJoinRoomValid = true
            } else {
                requireView().findViewById<TextView>(R.id.mHomeVipTv).text = "已过期"
                requireView().findViewById<TextView>(R.id.mHomeVipRenew).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.mHomeVipIv).setImageResource(R.drawable.icon_vip_dark)
                requireView().findViewById<ImageView>(R.id.mHomeVipIv).visibility = View.VISIBLE
                isJoinRoomValid = false
            }
            requireView().findViewById<TKCustomColorButton>(R.id.mFreeUseBtn).setBtnText("进入房间")
            // The non-null assertion holds because this branch is reached only with a non-empty
            // vipExpire.
            AppPrefsUtil.saveVipExpire(vipExpire!!)
        } else { // 没有时间，未开通会员
            AppPrefsUtil.saveVipExpire("")
            AppPrefsUtil.saveVipName("")
            requireView().findViewById<TextView>(R.id.mHomeVipTv).text = "未开通会员"
            requireView().findViewById<TextView>(R.id.mHomeVipRenew).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.mHomeVipIv).visibility = View.GONE
            requireView().findViewById<TKCustomColorButton>(R.id.mFreeUseBtn).setBtnText("免费试用")
            isJoinRoomValid = true
        }
        // Saved after the branches, so a member name replaces the empty name written in the
        // no-membership branch.
        if (vipName != null)
            AppPrefsUtil.saveVipName(vipName)
    }

    /**
     * 加入房间接口到了
     */
    override fun handleRoomInfo(roomInfo: JoinRoomEntity?) {
        // A null reply does nothing; otherwise the serial, password and user id from the reply,
        // plus the stored user name, make up the SDK join request with user role 0.
        roomInfo?.let {
            val entity = TKJoinRoomModel()
            entity.roomId = roomInfo.serial
            entity.pwd = roomInfo.pwd
            entity.userRole = 0
            entity.nickName = AppPrefsUtil.getUserName()
            entity.userId = roomInfo.userid
            TKSdkApi.joinRoom(mActivity, entity)
        }
    }

    override fun initView() {

    }

    override fun initData() {
        mPresenter.getHomeInfo(true)
        // Creates the RxPermissions instance that the scan click handler relies on.
        rxPermissions = RxPermissions(this)
    }

}
