/*
 * Wraps an EditorialEngagement, defaulting to one with false flags, zero counts and no liker
 * previews.
 */
package com.example.streamingapp.data.editorial

data class EditorialEngagementResponse(
    val engagement: com.example.streamingapp.data.editorial.EditorialEngagement = com.example.streamingapp.data.editorial.EditorialEngagement(),
)
