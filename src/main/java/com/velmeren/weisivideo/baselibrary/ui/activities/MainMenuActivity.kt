/*
 * Runs the main screen: two tabs whose fragments are hosted in the fl_container frame, plus a
 * button that opens personal settings. On start, initData asks the presenter for the user's info
 * and for the system version. User info is saved to preferences and broadcast over EventBus. The
 * version result is posted as a message to a handler and handled in handlerMessage, which may ask
 * the presenter to update the app. Leaving the screen needs two back presses within two seconds.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.velmeren.weisivideo.baselibrary.R
import com.velmeren.weisivideo.baselibrary.base.BaseFragment
import com.velmeren.weisivideo.baselibrary.base.BaseJoinRoomActivity
import com.velmeren.weisivideo.baselibrary.entity.MessageEvent
import com.velmeren.weisivideo.baselibrary.entity.SysVersionEntity
import com.velmeren.weisivideo.baselibrary.entity.UserInfoEntity
import com.velmeren.weisivideo.baselibrary.help.TKShareHelper
import com.velmeren.weisivideo.baselibrary.presenters.MainMenuPresenter
import com.velmeren.weisivideo.baselibrary.ui.fragment.HomeFragment
import com.velmeren.weisivideo.baselibrary.ui.fragment.MyFragment
import com.velmeren.weisivideo.baselibrary.utils.AppPrefsUtil
import com.velmeren.weisivideo.baselibrary.utils.HandlerUtils
import com.velmeren.weisivideo.baselibrary.utils.PublicPracticalMethodFromJAVA
import com.velmeren.weisivideo.baselibrary.utils.ScreenTools
import com.velmeren.weisivideo.baselibrary.utils.StringUtils
import com.velmeren.weisivideo.baselibrary.utils.ToastUtils
import com.velmeren.weisivideo.baselibrary.views.MainMenuView

import org.greenrobot.eventbus.EventBus

class MainMenuActivity : BaseJoinRoomActivity(), MainMenuView, View.OnClickListener, PermissionsActivity.PermissionsListener, HandlerUtils.OnReceiveMessageListener {

    /**
     * Created on first access, which is the getUserInfo call in initData.
     */
    private val mPresenter by lazy { MainMenuPresenter(this, this) }

    private var mExitTime: Long = 0 //上次按返回键的时间

    companion object {
        private const val MAIN_HOME = 0
        private const val MAIN_MY = 1
    }

    /**
     * Holds the last selected tab index and is written only by setMainTabSelection.
     */
    private var currentFragment =
        MAIN_HOME

    /**
     * Caches each tab's fragment by index. getItem fills it on demand, and setMainTabSelection
     * walks its values to show one fragment and hide the rest.
     */
    private var fragmentMap = mutableMapOf<Int, BaseFragment?>()
    private val mFragmentPagerAdapter = object :
        FragmentPagerAdapter(supportFragmentManager) {
        // Looks the fragment up in the cache first, so each tab builds its fragment at most once.
        // getCount limits positions to MAIN_HOME and MAIN_MY, the only indices that map to a
        // fragment.
        override fun getItem(position: Int): BaseFragment {
            var fragment = fragmentMap[position]

            if (fragment == null) {
                fragment = when (position) {
                    MAIN_HOME -> HomeFragment.newInstance()
                    MAIN_MY -> MyFragment.newInstance()
                    else -> null
                }
                fragmentMap[position] = fragment
            }

            return fragment!!
        }

        override fun getCount(): Int {
            return 2
        }
    }
    /**
     * Set to true when the version check succeeds and false when it fails, in handlerMessage.
     */
    private var is_update: Boolean = false
    private var sysVersionEntity: SysVersionEntity? = null

    private var handler: Handler? = null
    /**
     * These message codes are compared against msg.what in handlerMessage to tell the two version
     * outcomes apart.
     */
    private val HANDLERWHAT_SYSVERSIONCALLBACKSUCCESS = -10000
    private val HANDLERWHAT_SYSVERSIONCALLBACKFAILURE = -10001
    private val HANDLERWHAT_EYEPROTECTION = -10002

    override fun onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout()
        // Tablets go full screen, while other devices get a transparent status bar instead.
        if (ScreenTools.getInstance().isPad(this)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            PublicPracticalMethodFromJAVA.getInstance().transparentStatusBar(this, false, true, -1)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_menu
    }

    override fun initUiView() {
        setMainTabSelection(MAIN_HOME)
    }

    override fun initData() {
        mPresenter.getUserInfo()
        // The handler must exist before sysversion is requested, because sysversionCallback posts
        // its result through it.
        handler = HandlerUtils.HandlerHolder(Looper.myLooper(), this, this)
        mPresenter.sysversion()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.mMainMenuHomeLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mMainMenuMyLl).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mMainSettingLl).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mMainMenuHomeLl -> setMainTabSelection(MAIN_HOME)
            R.id.mMainMenuMyLl -> setMainTabSelection(MAIN_MY)
            R.id.mMainSettingLl -> {
                PublicPracticalMethodFromJAVA.getInstance().intentToJump(this,
                    PersonalSettingsActivity::class.java,
                    -1,
                    null,
                    false,
                    R.anim.activity_right_in, R.anim.activity_xhold
                )
            }
        }
    }

    /**
     * 根据传入的需要显示的界面的 id 来更改界面显示；
     *
     * @param currentTab
     */
    private fun setMainTabSelection(currentTab: Int) {
        // The local currentFragment shadows the field, which is why the field is set through this
        // below. instantiateItem either reuses the cached fragment or adds it to the container.
        val currentFragment = mFragmentPagerAdapter.instantiateItem(findViewById<FrameLayout>(R.id.fl_container), currentTab) as Fragment
        mFragmentPagerAdapter.setPrimaryItem(findViewById<FrameLayout>(R.id.fl_container), 0, currentFragment)
        // Commits the transaction that instantiateItem queued, so the fragment is attached before
        // the show/hide pass runs.
        mFragmentPagerAdapter.finishUpdate(findViewById<FrameLayout>(R.id.fl_container))
        // Both tabs stay added in fl_container, so only the selected one is shown.
        supportFragmentManager.beginTransaction().apply { fragmentMap.values.filterNotNull().forEach { if (it === currentFragment) show(it) else hide(it) } }.commitNowAllowingStateLoss()
        this.currentFragment = currentTab
        // The tab highlight follows isSelected on the two bottom layouts. Any index other than the
        // two tabs leaves both highlights as they were.
        if (currentTab == MAIN_HOME) {
            findViewById<LinearLayout>(R.id.mMainMenuHomeLl).isSelected = true
            findViewById<LinearLayout>(R.id.mMainMenuMyLl).isSelected = false
        } else if (currentTab == MAIN_MY) {
            findViewById<LinearLayout>(R.id.mMainMenuHomeLl).isSelected = false
            findViewById<LinearLayout>(R.id.mMainMenuMyLl).isSelected = true
        }

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to the share helper after the base class has handled it.
        TKShareHelper.onActResult(this, requestCode, resultCode, data)
    }


    /**
     * 连按两次返回键退出程序
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: with mExitTime at 0, a press at 10000 ms differs by more than 2000, so it
            // shows the toast and stores 10000. A second press at 11500 ms differs by 1500 and
            // finishes the activity. Returning true consumes the back key either way.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A null userInfo is ignored. Otherwise the name, avatar and id are stored before the event is
     * posted, so EventBus subscribers that read preferences already see the new values.
     */
    override fun showUserInfo(userInfo: UserInfoEntity?) {
        if (userInfo != null) {
            AppPrefsUtil.saveUserName(userInfo.username!!)
            AppPrefsUtil.saveRemoteHeaderUrl(userInfo.avatar!!)
            AppPrefsUtil.saveUserId(userInfo.userid!!)
            EventBus.getDefault().post(MessageEvent("event_edit_user_info", userInfo))
        }
    }


    /**
     * There are three outcomes. A success with a non-blank entity stores it and posts the success
     * code. A success with a blank entity posts the failure code. A failure shows msg and then
     * posts the failure code. All three reach handlerMessage about 1 ms later, on the looper the
     * handler was created with.
     */
    override fun sysversionCallback(isSuccess: Boolean, sysVersionEntity: SysVersionEntity?, msg: String?) {
        if (isSuccess) {
            if (!StringUtils.isBlank(sysVersionEntity)) {
                this.sysVersionEntity = sysVersionEntity
                PublicPracticalMethodFromJAVA.getInstance().runHandlerFun(handler, HANDLERWHAT_SYSVERSIONCALLBACKSUCCESS, 1L)
            } else {
                PublicPracticalMethodFromJAVA.getInstance().runHandlerFun(handler, HANDLERWHAT_SYSVERSIONCALLBACKFAILURE, 1L)
            }
        } else {
            ToastUtils.showShortToastFromText(msg, 2)
            PublicPracticalMethodFromJAVA.getInstance().runHandlerFun(handler, HANDLERWHAT_SYSVERSIONCALLBACKFAILURE, 1L)
        }
    }

    override fun handlerMessage(msg: Message) {
        if (msg.what == HANDLERWHAT_SYSVERSIONCALLBACKSUCCESS) {
            is_update = true
            // sysVersionEntity was assigned before the success message was posted, so it is set by
            // the time this runs.
            mPresenter.updateAPP(sysVersionEntity!!, this)
        } else if (msg.what == HANDLERWHAT_SYSVERSIONCALLBACKFAILURE) {
            is_update = false
        }
    }

    override fun allPermissionsGranted(mark: Int) {

    }

    override fun permissionsDenied(mark: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending version message so that handlerMessage cannot run on a destroyed
        // activity.
        handler?.removeCallbacksAndMessages(null)
        // saveFormH5RoomId is given an empty string on every destroy of this screen.
        AppPrefsUtil.saveFormH5RoomId("")
    }

}
