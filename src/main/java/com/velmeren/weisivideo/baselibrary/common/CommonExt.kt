/*
 * Extensions that turn digit-only strings into Long values and cache child-view lookups in a
 * view's tag.
 */
package com.velmeren.weisivideo.baselibrary.common

import android.util.SparseArray
import android.view.View

import com.velmeren.weisivideo.baselibrary.utils.StringUtils

import java.util.regex.Pattern

fun String.toNumber(): Long {
    var result = 0L
    if (isNotEmpty()) {
        val pattern = Pattern.compile("[0-9]*")
        // Only all-digit text converts: "42" gives 42, while "-5" or "4.2" stay 0.
        if (pattern.matcher(this).matches())
            result = toLong()
    }
    return result
}

fun <T : View> View.findViewOfItem(viewId: Int): T {
    var viewContainer = tag as? SparseArray<View>
    if (viewContainer == null) {
        viewContainer = SparseArray()
    }
    // Replaces any tag that is not a SparseArray, so the cache stays between calls.
    tag = viewContainer
    var childView = viewContainer.get(viewId)
    if (StringUtils.isBlank(childView)) {
        childView = findViewById(viewId)
        viewContainer.put(viewId, childView)
    }
    return childView as T
}
