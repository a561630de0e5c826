/*
 * Names the four layouts a playlist card can be drawn in.
 */
package com.example.streamingapp.presentation.components

enum class PlaylistCardVariant {
    FEATURED,
    MEDIUM,
    LIST,
    SOCIAL,
}
