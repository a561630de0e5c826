/*
 * Pairs one page of notes with its pagination; the defaults give an empty list on page one with
 * nothing more to load.
 */
package com.example.streamingapp.data.editorial

data class TitleEditorialNotes(
    val items: List<TitleEditorialNote> = emptyList(),
    val pagination: TitleNotesPagination = TitleNotesPagination()
)
