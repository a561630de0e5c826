/*
 * Holds one checkpoint of detail-screen engagement and flattens it into a string map for an
 * analytics event tagged with a fixed schema name.
 */
package com.example.streamingapp.presentation.details

data class DetailEngagementSnapshot(
    val eventId: String,
    val sessionId: String,
    val overviewVisibleSeconds: Int,
    val passportVisibleSeconds: Int,
    val reviewsVisibleSeconds: Int,
    val readMoreClicked: Boolean,
    val expandedReviewCount: Int,
    val castRoleOpenCount: Int,
    val trailerPlaybackVerified: Boolean,
) {
    /**
     * Booleans become "1" or "0" and numbers become decimal text. contentType is passed in rather
     * than stored, so the same snapshot can be labelled for any content kind.
     */
    fun metadata(contentType: String): Map<String, String> = mapOf(
        "schemaVersion" to "detail_engagement_v1",
        "detailsSessionId" to sessionId,
        "contentType" to contentType,
        "overviewVisibleSeconds" to overviewVisibleSeconds.toString(),
        "passportVisibleSeconds" to passportVisibleSeconds.toString(),
        "reviewsVisibleSeconds" to reviewsVisibleSeconds.toString(),
        "readMoreClicked" to if (readMoreClicked) "1" else "0",
        "expandedReviewCount" to expandedReviewCount.toString(),
        "castRoleOpenCount" to castRoleOpenCount.toString(),
        "trailerPlaybackVerified" to if (trailerPlaybackVerified) "1" else "0",
    )
}
