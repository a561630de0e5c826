/*
 * Lists the five kinds a playlist can be classified as.
 */
package com.example.streamingapp.domain.model

enum class PlaylistType {
    MOOD,
    GENRE,
    TASTE,
    EDITORIAL,
    DISCOVERY
}
