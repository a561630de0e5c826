/*
 * Groups a list of watch states under one contentUid, with every field defaulted.
 */
package com.example.streamingapp.data.editorial

data class EditorialWatchResponse(
    val schemaVersion: Int = 1,
    val contentUid: String = "",
    val watchStates: List<EditorialWatchState> = emptyList(),
)
