/*
 * Reads a media source's duration by preparing a MediaPlayer on the URL, then formats it for
 * display with DateUtils.
 */
package com.velmeren.weisivideo.baselibrary.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.luck.picture.lib.tools.DateUtils
import java.io.IOException

/**
 * 类描述：多媒体工具类
 */
class TKMediaUtil {

    companion object{
        @Throws(IOException::class)
        fun getShowTime(context: Context, url: String): String {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(context, Uri.parse(url))
                // Blocks the calling thread while the source loads; a load failure reaches the
                // caller as IOException.
                mediaPlayer.prepare()
                val duration = DateUtils.formatDurationTime(mediaPlayer.duration.toLong())
                return duration
            } finally {
                // Runs on success and on failure, so the player is always released.
                mediaPlayer.release()
            }
        }
    }


}
