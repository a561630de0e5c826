/*
 * Builds the list of subtitle choices from the player's current tracks and applies a chosen one
 * back to the player. Each entry keeps its group and index, and setPlaybackSubtitle turns them
 * into a text-type override. Passing null turns text tracks off.
 */
package com.example.streamingapp.presentation.player

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import java.util.Locale

fun Tracks.playbackSubtitleTracks(): List<PlaybackSubtitleTrack> = groups
    .filter { it.type == C.TRACK_TYPE_TEXT }
    .flatMap { group ->
        (0 until group.length)
            .filter { group.isTrackSupported(it) }
            .map { index ->
                val format = group.getTrackFormat(index)
                // The label uses the format label first, then the language name shown in the
                // device locale, skipping blank or undetermined codes. If neither is usable, it
                // falls back to a fixed string.
                val label = format.label?.takeIf { it.isNotBlank() }
                    ?: format.language?.takeIf { it.isNotBlank() && it != C.LANGUAGE_UNDETERMINED }
                        ?.let { Locale.forLanguageTag(it).getDisplayLanguage(Locale.getDefault()) }
                    ?: "زیرنویس"
                PlaybackSubtitleTrack(group, index, label)
            }
    }

fun Player.setPlaybackSubtitle(track: PlaybackSubtitleTrack?) {
    // Existing text overrides are cleared first, so at most one subtitle override remains. Text
    // stays enabled only when a track is given.
    trackSelectionParameters = trackSelectionParameters.buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
        .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, track == null)
        .apply {
            if (track != null) {
                setOverrideForType(
                    TrackSelectionOverride(track.group.mediaTrackGroup, track.index)
                )
            }
        }
        .build()
    // Re-seek to the current position after selecting a subtitle track.
    if (track != null && isCurrentMediaItemSeekable) {
        seekTo(currentPosition)
    }
}
