/*
 * Pairs a browse option's id with its display label, both defaulting empty.
 */
package com.example.streamingapp.data.editorial

data class PlaylistBrowseOption(
    val id: String = "",
    val label: String = "",
)
