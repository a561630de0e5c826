/*
 * One labelled editorial point with text, an optional detail and media uid, and a spoiler level.
 */
package com.example.streamingapp.data.editorial

data class EditorialPoint(
    val label: String = "",
    val text: String = "",
    val detail: String? = null,
    val mediaUid: String? = null,
    val spoiler: String = "NONE"
)
