/*
 * Describes one credited person; every field except id may be null.
 */
package com.example.streamingapp.data.remote

data class RichPersonDto(
    val id: String,
    val originalName: String?,
    val persianName: String?,
    val imageUrl: String?,
    val characterName: String?,
    val role: String?
)
