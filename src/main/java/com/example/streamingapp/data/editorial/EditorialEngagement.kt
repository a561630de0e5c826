/*
 * Holds liked and saved flags, like, comment and view counts, and liker previews; each defaults to
 * false, zero or empty.
 */
package com.example.streamingapp.data.editorial

data class EditorialEngagement(
    val liked: Boolean = false,
    val saved: Boolean = false,
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val viewCount: Int = 0,
    val likerPreviews: List<com.example.streamingapp.data.editorial.EditorialSocialPerson> = emptyList(),
)
