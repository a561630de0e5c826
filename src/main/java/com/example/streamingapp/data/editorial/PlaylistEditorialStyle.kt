/*
 * Lists the five style values a playlist selector can take.
 */
package com.example.streamingapp.data.editorial

/** Playlist-only selector vocabulary. */
enum class PlaylistEditorialStyle {
    SPOTLIGHT,
    STORY,
    MOSAIC,
    JOURNEY,
    COMPACT,
}
