/*
 * Immutable value describing one discoverable title; posterUrl defaults to empty, while
 * releaseYear and imageKey default to null.
 */
package com.example.streamingapp.domain.model.social

data class DiscoveryTitle(
    val publicUid: String,
    val title: String,
    val contentType: String,
    val posterUrl: String = "",
    val releaseYear: Int? = null,
    val imageKey: String? = null,
    /** Empty when not provided. */
    val originalTitle: String = "",
)
