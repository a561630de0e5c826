/*
 * Describes one subtitle track; mime defaults to text/vtt, and every other field defaults to an
 * empty string.
 */
package com.example.streamingapp.data.editorial

data class EditorialSubtitle(
    val id: String = "",
    val language: String = "",
    val label: String = "",
    val mime: String = "text/vtt",
    val url: String = "",
)
