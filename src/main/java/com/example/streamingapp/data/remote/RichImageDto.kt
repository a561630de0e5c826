/*
 * Pairs an image id and required URL with a thumbnail URL that may be null.
 */
package com.example.streamingapp.data.remote

data class RichImageDto(
    val id: String,
    val url: String,
    val thumbnailUrl: String?
)
