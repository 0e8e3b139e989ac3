/*
 * Shows a full-width dialog anchored to the bottom that lists text options in rows, plus a cancel
 * row that only dismisses. Setting the option list rebuilds the rows. Choosing an option dismisses
 * the dialog and reports the option's text and index to the listener.
 */
package com.velmeren.weisivideo.baselibrary.weiget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.velmeren.weisivideo.baselibrary.R

/**
 * desc:底部通用选择弹窗，每个选项一行，最下方为"取消"
 */
class TKSelectCommonDialog(context: Context) : Dialog(context, R.style.TKWidgetDialog) {

    private val mItemContainer: LinearLayout

    private var mItemList: MutableList<String> = mutableListOf()

    private var mSelectItemClickListener: ((String, Int) -> Unit)? = null

    init {
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.widget_dialog_select_common)
        setCanceledOnTouchOutside(true)
        // Full width with bottom gravity makes the dialog span the screen and sit at its lower
        // edge.
        window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            it.attributes = lp
        }
        mItemContainer = findViewById(R.id.widget_select_item_container)
        findViewById<TextView>(R.id.widget_select_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 设置选项内容
     */
    fun setItemContentList(list: MutableList<String>) {
        // The list is kept by reference and rows are built only here, so later edits to it show
        // only after another call.
        mItemList = list
        refreshItems()
    }

    /**
     * 设置选项点击回调 (选项文字, 位置)，点击后弹窗关闭
     */
    fun setSelectItemClickListener(listener: (String, Int) -> Unit) {
        mSelectItemClickListener = listener
    }

    private fun refreshItems() {
        mItemContainer.removeAllViews()
        val density = context.resources.displayMetrics.density
        // 50dp rounded to pixels, for example 150px at density 3.
        val itemHeight = (50 * density + 0.5f).toInt()
        // Three options produce five children (row, divider, row, divider, row); an empty list
        // leaves only the cancel row.
        for ((position, text) in mItemList.withIndex()) {
            if (position > 0) {
                // 选项之间的分割线
                val divider = View(context)
                divider.setBackgroundColor(Color.parseColor("#EEEEEE"))
                mItemContainer.addView(divider, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
            }
            val itemTv = TextView(context)
            itemTv.gravity = Gravity.CENTER
            itemTv.setSingleLine(true)
            itemTv.setTextColor(Color.parseColor("#333333"))
            itemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            itemTv.text = text
            // text and position are captured per row, and the listener is read at click time, so
            // it may be set before or after the list.
            itemTv.setOnClickListener {
                dismiss()
                mSelectItemClickListener?.invoke(text, position)
            }
            mItemContainer.addView(itemTv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight))
        }
    }
}
