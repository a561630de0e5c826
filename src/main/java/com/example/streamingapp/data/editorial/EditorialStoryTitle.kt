/*
 * Pairs an optional title with a note, a spoiler string defaulting to NONE, and availability
 * defaulting to false.
 */
package com.example.streamingapp.data.editorial

data class EditorialStoryTitle(
    val title: EditorialTitle? = null,
    val note: String = "",
    val spoiler: String = "NONE",
    val available: Boolean = false,
)
