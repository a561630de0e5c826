/*
 * Holds one movie collection read from JSON; its banner URL may be absent.
 */
package com.example.streamingapp.data.repository

internal data class MovieCollectionJson(
    val id: String = "",
    val title: String = "",
    val bannerUrl: String? = null
)
