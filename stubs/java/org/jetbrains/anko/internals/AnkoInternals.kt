// Stand-in for the Anko commons internals (the library is not served by the registry).
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    /**
     * Starts [activity] with [params] as extras; adds FLAG_ACTIVITY_NEW_TASK when [ctx] is not an
     * Activity.
     */
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        fillIntentArguments(intent, params)
        // Anko's own helper starts the intent as built, with no task flag. This stub adds
        // FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity.
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    private fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException(
                    "Intent extra $key has unsupported type ${value.javaClass.name}")
            }
        }
    }
}
