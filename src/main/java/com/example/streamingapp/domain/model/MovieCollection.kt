/*
 * Immutable titled collection record whose banner URL is optional and defaults to null.
 */
package com.example.streamingapp.domain.model

data class MovieCollection(
    val id: String,
    val title: String,
    val bannerUrl: String? = null
)
