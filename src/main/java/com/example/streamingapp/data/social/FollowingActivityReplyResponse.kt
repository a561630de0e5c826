/*
 * Holds a status string and the activity uid for a reply result.
 */
package com.example.streamingapp.data.social

data class FollowingActivityReplyResponse(
    val status: String,
    val activityUid: String,
)
