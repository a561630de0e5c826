/*
 * Gates cover animation by location and decides whether a tap pauses playback. The tap test fails
 * for non-finite values, zero or negative heights, negative y, and y at exactly half the height.
 */
package com.example.streamingapp.data.editorial

/** Playlist covers animate only on their primary discovery surfaces. */
enum class PlaylistCoverLocation { DETAIL, EDITORIAL_SELECTION, AFFINITY, OTHER_CARD }

fun playlistCoverMotionAllowed(location: PlaylistCoverLocation): Boolean =
    location != PlaylistCoverLocation.OTHER_CARD

/** Only the top half of the cover pauses playback. */
fun playlistTapPausesCover(y: Float, height: Float): Boolean =
    y.isFinite() && height.isFinite() && height > 0f && y >= 0f && y < height / 2f
