package com.velmeren.weisivideo.baselibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.lang.ref.WeakReference

/**
 * 运行时权限申请页（无界面）：申请完成后把结果回调给发起页并关闭
 */
class PermissionsActivity : AppCompatActivity() {

    /**
     * 权限结果回调，mark 为发起申请时传入的标记
     */
    interface PermissionsListener {
        fun allPermissionsGranted(mark: Int)
        fun permissionsDenied(mark: Int)
    }

    companion object {
        private const val EXTRA_PERMISSIONS = "permissions"
        private const val EXTRA_MARK = "mark"
        private const val REQUEST_CODE_PERMISSIONS = 0x1001

        //等待结果的发起页（弱引用，避免泄漏 Activity）
        private var waitingListener: WeakReference<PermissionsListener>? = null

        /**
         * 申请权限；全部已授予时直接回调 allPermissionsGranted，否则打开本页申请
         */
        @JvmStatic
        fun request(host: Activity, mark: Int, vararg permissions: String) {
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(host, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                (host as? PermissionsListener)?.allPermissionsGranted(mark)
                return
            }
            waitingListener = (host as? PermissionsListener)?.let { WeakReference(it) }
            val intent = Intent(host, PermissionsActivity::class.java)
            intent.putExtra(EXTRA_PERMISSIONS, missing.toTypedArray())
            intent.putExtra(EXTRA_MARK, mark)
            host.startActivity(intent)
        }
    }

    private var mark = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mark = intent.getIntExtra(EXTRA_MARK, 0)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        if (permissions == null || permissions.isEmpty()) {
            finishWith(true)
            return
        }
        //重建时系统申请框仍在，不重复申请
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return
        }
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        finishWith(granted)
    }

    private fun finishWith(granted: Boolean) {
        val listener = waitingListener?.get()
        waitingListener = null
        if (granted) {
            listener?.allPermissionsGranted(mark)
        } else {
            listener?.permissionsDenied(mark)
        }
        finish()
        overridePendingTransition(0, 0)
    }
}
