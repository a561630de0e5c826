/*
 * Sort options for browsing playlists, each pairing a request key with a display label.
 */
package com.example.streamingapp.presentation.discovery

enum class PlaylistBrowseSort(
    val key: String,
    val label: String,
) {
    LATEST("latest", "تازه‌ترین"),
    VIEWS("views", "محبوب‌ترین · بیشترین بازدید"),
    LIKES("likes", "بیشترین لایک"),
    SAVES("saves", "بیشترین ذخیره"),
    TRENDING("trending", "ترندترین"),
}
