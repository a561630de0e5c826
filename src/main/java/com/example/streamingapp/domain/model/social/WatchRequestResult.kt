/*
 * Reply to a watch request, naming it, its session and its status.
 */
package com.example.streamingapp.domain.model.social

data class WatchRequestResult(
    val publicUid: String,
    val sessionPublicUid: String,
    val status: String
)
