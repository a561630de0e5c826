/*
 * Points to a target by type and uid, with an optional title and poster URL.
 */
package com.example.streamingapp.data.editorial

data class EditorialDestination(
    val type: String = "",
    val uid: String = "",
    val title: String? = null,
    val posterUrl: String? = null,
)
