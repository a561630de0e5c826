/*
 * Identifies a person by the required id; names and image URL may be null.
 */
package com.example.streamingapp.data.remote

data class PersonSummaryDto(
    val id: String,
    val originalName: String? = null,
    val persianName: String? = null,
    val imageUrl: String? = null
)
