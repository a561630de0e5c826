/*
 * Carries the text body of a reply to a following activity.
 */
package com.example.streamingapp.data.social

data class FollowingActivityReplyBody(
    val body: String,
)
