/*
 * Records a watched title; lastWatchedAt may be null, but posterUrl never is.
 */
package com.example.streamingapp.domain.model.social

data class SocialWatchedTitle(
    val titlePublicUid: String,
    val contentType: String = "movie",
    val title: String,
    val lastWatchedAt: Long? = null,
    val posterUrl: String = ""
)
