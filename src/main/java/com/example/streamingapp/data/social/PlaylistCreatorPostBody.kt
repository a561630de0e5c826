/*
 * Holds post text plus an optional title uid, which defaults to null.
 */
package com.example.streamingapp.data.social

data class PlaylistCreatorPostBody(
    val body: String,
    val titleUid: String? = null,
)
