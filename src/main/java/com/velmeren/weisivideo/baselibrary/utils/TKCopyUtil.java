/*
 * Puts text on the system clipboard as a plain-text clip labelled text. Null becomes an empty
 * clip, and nothing happens without a clipboard service.
 */
package com.velmeren.weisivideo.baselibrary.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 复制到剪贴板
 */
public class TKCopyUtil {

    /**
     * 复制文本到系统剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }
}
