/*
 * Distinguishes movies from series episodes in watch history items.
 */
package com.example.streamingapp.domain.model

enum class WatchHistoryItemType {
    MOVIE,
    SERIES_EPISODE
}
