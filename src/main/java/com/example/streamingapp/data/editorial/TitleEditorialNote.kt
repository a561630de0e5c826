/*
 * Holds one editorial note tied to a playlist; every field has a default, so it can be built with
 * no arguments.
 */
package com.example.streamingapp.data.editorial

data class TitleEditorialNote(
    val uid: String = "",
    val playlistUid: String = "",
    val playlistTitle: String = "",
    val spoiler: String = "NONE",
    val title: EditorialTitle = EditorialTitle(),
    val note: TitleNoteFields = TitleNoteFields()
)
