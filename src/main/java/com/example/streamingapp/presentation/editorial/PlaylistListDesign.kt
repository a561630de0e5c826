/*
 * Pairs each playlist list design with its request key and its display label.
 */
package com.example.streamingapp.presentation.editorial

enum class PlaylistListDesign(val key: String, val label: String) {
    COLLAGE("POSTER_MOSAIC", "کلاژ پوستر"),
    STORY("EDITORIAL_STORY", "روایت تحلیلی"),
    SPOTLIGHT("CINEMATIC_SPOTLIGHT", "اسپات‌لایت سینمایی"),
    JOURNEY("WATCH_JOURNEY", "مسیر تماشا"),
    CAROUSEL("COMPACT_PLAYLIST_CAROUSEL", "کاروسل فشرده"),
}
