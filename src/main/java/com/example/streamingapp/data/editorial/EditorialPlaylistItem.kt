/*
 * One playlist entry: a title uid, a note and a spoiler level, which defaults to NONE.
 */
package com.example.streamingapp.data.editorial

data class EditorialPlaylistItem(
    val titleUid: String = "",
    val note: String = "",
    val spoiler: String = "NONE"
)
