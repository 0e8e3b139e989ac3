/*
 * Declares only a callback contract for permission results; mark lets one listener tell several
 * requests apart.
 */
package com.velmeren.weisivideo.baselibrary.ui.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * 运行时权限申请页
 */
class PermissionsActivity : AppCompatActivity() {

    /**
     * 权限结果回调，mark 为发起申请时传入的标记
     */
    interface PermissionsListener {
        fun allPermissionsGranted(mark: Int)
        fun permissionsDenied(mark: Int)
    }
}
