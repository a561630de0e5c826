/*
 * Stores a per-title on/off flag in private shared preferences, keyed through streamDownloadId
 * with the current identity, so each identity keeps separate flags.
 */
package com.example.streamingapp.data.media

import android.content.Context

class StreamDownloadPreferenceStore(
    context: Context,
    private val identityKey: () -> String,
) {
    private val prefs = context.getSharedPreferences("stream_while_watching", Context.MODE_PRIVATE)

    /**
     * A title never set reads as false.
     */
    fun isEnabled(titleId: String): Boolean = prefs.getBoolean(key(titleId), false)

    fun setEnabled(
        titleId: String,
        enabled: Boolean,
    ) {
        val editor = prefs.edit().putBoolean(key(titleId), enabled)
        // Each opt-in bumps the counter.
        if (enabled) {
            // The counter starts at 0, so the first opt-in stores 1 and the second stores 2;
            // disabling leaves it unchanged.
            editor.putLong("${key(titleId)}_opt_in_at", prefs.getLong("${key(titleId)}_opt_in_at", 0L) + 1L)
        }
        editor.apply()
    }

    /**
     * identityKey is called on every lookup, so a change of identity takes effect at once.
     */
    private fun key(titleId: String): String =
        streamDownloadId(identityKey(), titleId, "preference")
}
