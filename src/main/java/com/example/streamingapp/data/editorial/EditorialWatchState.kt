/*
 * Records one title's completion and progress in seconds; season and episode default to null.
 */
package com.example.streamingapp.data.editorial

data class EditorialWatchState(
    val titleUid: String = "",
    val completed: Boolean = false,
    val progressSeconds: Long = 0,
    val season: Int? = null,
    val episode: Int? = null,
)
