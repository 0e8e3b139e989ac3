/*
 * Renders a profile screen from stored preferences and sends taps on its rows to other screens.
 * initView reads the stored service phone number, initData creates the permission helper, and
 * initListener routes every clickable view to onClick, which branches on the view id. onResume
 * re-reads the name, avatar URL and VIP expiry each time the fragment resumes, so changes made on
 * the opened screens show on return. The service-phone dialog is built on the first tap and reused
 * after that.
 */
package com.velmeren.weisivideo.baselibrary.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseMvpFragment
import com.velmeren.weisivideo.baselibrary.common.BaseConstant
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity
import com.velmeren.weisivideo.baselibrary.help.MySPUtilsUser
import com.velmeren.weisivideo.baselibrary.presenters.BasePresenter
import com.velmeren.weisivideo.baselibrary.ui.activities.BuyMembershipCardActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.EditUserInfoActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.FeedbackActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MyOrderActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.MyReplayActivity
import com.velmeren.weisivideo.baselibrary.ui.activities.PersonalSettingsActivity
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.DateUtil
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.weiget.dialog.TKSelectCommonDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.fragment_my.*
import org.jetbrains.anko.internals.AnkoInternals

class MyFragment : BaseMvpFragment<BasePresenter<*>>(), View.OnClickListener {
    /**
     * Set in initView from the stored service number, which may be empty. The dialog and its
     * tablet toast read it, so initView must run before any click.
     */
    private lateinit var phoneNum: String
    /**
     * Created on the first tap of the service-phone row and then kept, so its single item is the
     * number as it was at that first tap.
     */
    private var dialog: TKSelectCommonDialog? = null
    private lateinit var rxPermissions: RxPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(): MyFragment {
            val f = MyFragment()

            return f
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun initView() {
        phoneNum = AppPrefsUtil.getServiceTel()
        // An empty number leaves the layout's own text in place instead of blanking it.
        if (!TextUtils.isEmpty(phoneNum)) {
            mServicePhoneTv.text = phoneNum
        }
    }

    override fun initData() {
        rxPermissions = RxPermissions(this)
    }

    override fun initListener() {
        mHeadImgIv.setOnClickListener(this)
        mUserInfoLl.setOnClickListener(this)
        mVipCardView.setOnClickListener(this)
        mOrderLl.setOnClickListener(this)
        mPlaybackLl.setOnClickListener(this)
        mFeedbackLl.setOnClickListener(this)
        mSettingIv.setOnClickListener(this)
        mServicePhoneLl.setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mServicePhoneLl -> {
                // Only the first tap builds the dialog and its listener. Later taps just show the
                // same instance again.
                if (dialog == null) {
                    dialog = TKSelectCommonDialog(mActivity)
                    dialog!!.setItemContentList(mutableListOf(phoneNum))
                    dialog!!.setSelectItemClickListener { value, pos ->
                        if (!ScreenTools.getInstance().isPad(mActivity)){
                            startActivity(Intent().apply {
                                action = Intent.ACTION_DIAL
                                // value is the selected list item, which can only be phoneNum.
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call.
                                data = Uri.parse("tel:$value")
                            })
                        }else{
                            Toast.makeText(requireActivity(),"请使用手机拨打$phoneNum, 联系客服",Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                dialog?.show()
            }

            R.id.mHeadImgIv ,R.id.mUserInfoLl -> {
                // The name is taken from the label on screen, so it is whatever onResume last
                // showed. The entity gets that name and the stored header URL, and its other
                // fields are null.
                val name = mUserNameTv.text.toString().trim()
                AnkoInternals.internalStartActivity(requireActivity(), EditUserInfoActivity::class.java,
                    arrayOf(BaseConstant.KEY_PARAM1 to UserInfoEntity(null,AppPrefsUtil.getRemoteHeaderUrl(),null,null,null,name)))

            }

            R.id.mOrderLl -> {
                // Orders, replays, settings and the membership card all open through this helper
                // with the same arguments apart from the target class.
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, MyOrderActivity::class.java, -1, null, false, R.anim.activity_right_in, R.anim
                    .activity_xhold)
            }

            R.id.mPlaybackLl -> {
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, MyReplayActivity::class.java, -1, null, false, R.anim.activity_right_in, R.anim
                    .activity_xhold)
            }

            R.id.mFeedbackLl -> {
                // Feedback is started through Anko with no extras.
                AnkoInternals.internalStartActivity(requireActivity(), FeedbackActivity::class.java, arrayOf())
            }

            R.id.mSettingIv -> {
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, PersonalSettingsActivity::class.java, -1, null, false, R.anim.activity_right_in, R.anim
                    .activity_xhold)
            }

            R.id.mVipCardView -> {
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(mActivity, BuyMembershipCardActivity::class.java, -1, null, false, R.anim.activity_right_in,
                    R.anim.activity_xhold)
            }

        }

    }

    override fun onResume() {
        super.onResume()
        // This local shadows the phoneNum field and holds the stored user name, not a phone
        // number. If that name is empty, the stored mobile from MySPUtilsUser is shown instead.
        var phoneNum = AppPrefsUtil.getUserName()
        if(!TextUtils.isEmpty(phoneNum)){
            mUserNameTv.text = phoneNum
        }else{
            mUserNameTv.text = MySPUtilsUser.getInstance().userMobile
        }

        var headUrl = AppPrefsUtil.getRemoteHeaderUrl()

        if (!TextUtils.isEmpty(headUrl)) {
            // With an empty URL the image view keeps whatever image it already had.
            Glide.with(mActivity).load(headUrl).into(mHeadImgIv)
        }

        var vipExpire = AppPrefsUtil.getVipExpire()
        // "0" means no expiry is stored, "1" means the expiry is still ahead, and "2" means it has
        // passed. For example, an expiry one hour from now gives "1" and a visible badge.
        var vipState:String?
        if (!TextUtils.isEmpty(vipExpire)){
            // The check is strictly greater, so an expiry equal to the current millisecond counts
            // as expired.
            if (DateUtil.vipExpireDate2Time(vipExpire) > System.currentTimeMillis()){
                mUserVipIv.visibility = View.VISIBLE
                vipState = "1"
            }else{
                mUserVipIv.visibility = View.GONE
                vipState = "2"
            }
        }else{
            mUserVipIv.visibility = View.GONE
            vipState = "0"
        }

        var vipName = AppPrefsUtil.getVipName()
        // The name and state are pushed together on every resume, so the card follows changes to
        // the stored VIP data.
        mVipCardView.setVipName(vipName).setVipState(vipState)
    }
}
