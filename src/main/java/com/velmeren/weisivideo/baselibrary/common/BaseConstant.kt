/*
 * Holds shared constants: request codes for the two scan paths, a preferences table name, three
 * parameter keys and a tag string.
 */
package com.velmeren.weisivideo.baselibrary.common

class BaseConstant {
    companion object {
        const val REQUEST_CODE_SCAN = 1//请求扫码
        const val REQUEST_CODE_PHOTO = 2//请求扫描本地二维码


        const val TABLE_PREFS = "wise_video"

        const val KEY_PARAM1 = "KEY_PARAM1"
        const val KEY_PARAM2 = "KEY_PARAM2"
        const val KEY_PARAM3 = "KEY_PARAM3"

        const val SUGGESTION_TAG = "wssx"
    }
}
