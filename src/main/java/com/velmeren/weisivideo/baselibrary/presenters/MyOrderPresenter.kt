/*
 * Holds an Activity reference and defines no behaviour of its own.
 */
package com.velmeren.weisivideo.baselibrary.presenters

import android.app.Activity

class MyOrderPresenter(private var mActivity: Activity) {
}
