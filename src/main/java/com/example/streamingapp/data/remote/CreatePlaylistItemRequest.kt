/*
 * One playlist entry: a title uid plus an optional note.
 */
package com.example.streamingapp.data.remote

data class CreatePlaylistItemRequest(
    val titleUid: String,
    val note: String? = null
)
