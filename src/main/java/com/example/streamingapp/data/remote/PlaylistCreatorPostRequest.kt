/*
 * Carries the text of a post; titleUid stays null when no title is attached.
 */
package com.example.streamingapp.data.remote

data class PlaylistCreatorPostRequest(
    val body: String,
    val titleUid: String? = null
)
