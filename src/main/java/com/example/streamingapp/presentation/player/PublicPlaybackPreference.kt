/*
 * Holds process-wide flows that say whether public playback applies, and for which title and
 * content type. set enables it only when it is requested, the user is authenticated and a
 * non-blank id is given; otherwise the id is cleared.
 */
package com.example.streamingapp.presentation.player

import kotlinx.coroutines.flow.MutableStateFlow

object PublicPlaybackPreference {
    val enabled = MutableStateFlow(false)
    val titlePublicUid = MutableStateFlow("")
    val contentType = MutableStateFlow("movie")

    fun set(
        enabled: Boolean,
        isAuthenticated: Boolean,
        titlePublicUid: String = this.titlePublicUid.value,
        contentType: String = "movie",
    ) {
        val shouldUse = enabled && isAuthenticated && titlePublicUid.isNotBlank()
        // Nothing is written when the flows already hold the target state, so repeated calls with
        // the same values emit nothing.
        if (
            this.enabled.value == shouldUse &&
            this.titlePublicUid.value == (if (shouldUse) titlePublicUid else "") &&
            this.contentType.value == contentType
        ) return

        // When enabling, type and id are written before enabled; when disabling, enabled is
        // cleared first. This way a collector reacting to enabled never sees true paired with a
        // stale id.
        if (shouldUse) {
            this.contentType.value = contentType
            this.titlePublicUid.value = titlePublicUid
            this.enabled.value = true
        } else {
            this.enabled.value = false
            this.titlePublicUid.value = ""
            this.contentType.value = contentType
        }
    }

    fun reset() {
        enabled.value = false
        titlePublicUid.value = ""
        contentType.value = "movie"
    }
}
