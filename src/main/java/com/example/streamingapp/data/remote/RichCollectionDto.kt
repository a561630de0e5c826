/*
 * Holds a collection's required id and title, plus a banner URL that may be null.
 */
package com.example.streamingapp.data.remote

data class RichCollectionDto(
    val id: String,
    val title: String,
    val bannerUrl: String?
)
