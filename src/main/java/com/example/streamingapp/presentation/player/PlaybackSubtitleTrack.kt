/*
 * Wraps one supported track of a text track group with its display label; whether it is selected
 * is read live from the group on each access.
 */
package com.example.streamingapp.presentation.player

import androidx.media3.common.Tracks

data class PlaybackSubtitleTrack(
    val group: Tracks.Group,
    val index: Int,
    val label: String,
) {
    val selected: Boolean get() = group.isTrackSelected(index)
}
