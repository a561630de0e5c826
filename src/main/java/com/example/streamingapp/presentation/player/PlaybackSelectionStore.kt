/*
 * Remembers the last quality chosen for one title and identity as JSON in app-private shared
 * preferences. record stores the chosen MovieQuality's descriptive fields, and read rebuilds a
 * SavedPlaybackSelection from them. Both do nothing unless the identity begins with
 * "authenticated:".
 */
package com.example.streamingapp.presentation.player

import android.content.Context
import com.example.streamingapp.domain.model.MovieQuality
import java.security.MessageDigest
import org.json.JSONObject

internal class PlaybackSelectionStore(
    context: Context,
    identity: String,
    titleUid: String,
) {
    private val prefs = context.applicationContext.getSharedPreferences(
        "playback_selection_v1",
        Context.MODE_PRIVATE,
    )
    private val enabled = identity.startsWith("authenticated:")
    /**
     * The key is the hex SHA-256 of identity and title joined by a NUL.
     */
    private val key = MessageDigest.getInstance("SHA-256")
        .digest("$identity\u0000$titleUid".toByteArray())
        .joinToString(separator = "") { "%02x".format(it) }

    /**
     * Malformed JSON or a missing quality or delivery field yields null through runCatching.
     */
    fun read(): SavedPlaybackSelection? = runCatching {
        if (!enabled) return null
        val raw = prefs.getString(key, null) ?: return null
        val value = JSONObject(raw)
        SavedPlaybackSelection(
            assetUid = value.optString("assetUid").takeIf { it.isNotBlank() },
            quality = value.getString("quality"),
            delivery = value.getString("delivery"),
            container = value.optString("container").takeIf { it.isNotBlank() },
            codec = value.optString("codec").takeIf { it.isNotBlank() },
        )
    }.getOrNull()

    fun record(source: MovieQuality) {
        if (!enabled || source.quality.isBlank()) return
        val encoded = JSONObject()
            .put("quality", source.quality)
            .put("delivery", source.deliveryType)
            .apply {
                playbackAssetUid(source.streamUrl)?.let { put("assetUid", it) }
                source.container?.let { put("container", it) }
                source.videoCodec?.let { put("codec", it) }
            }
            .toString()
        // Writes only when the encoded value has changed, which avoids redundant edits.
        if (prefs.getString(key, null) != encoded) prefs.edit().putString(key, encoded).apply()
    }
}
