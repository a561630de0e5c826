/*
 * Wraps a reaction as a free-form string, with no validation in this class.
 */
package com.example.streamingapp.data.social

data class PlaylistReactionBody(
    val reaction: String,
)
