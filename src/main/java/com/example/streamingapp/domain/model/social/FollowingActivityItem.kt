package com.example.streamingapp.domain.model.social

/**
 * One activity entry of a followed user. The optional trailing fields ([context], [watcher], [activityReaction], …)
 * are null when not provided.
 */
data class FollowingActivityItem(
    val activityUid: String,
    val type: String,
    val actor: SocialPersonCard,
    val subjectUid: String? = null,
    val subjectType: String? = null,
    val body: String? = null,
    val context: SocialReviewFeedContext? = null,
    val occurredAt: String? = null,
    val watcher: OnlineWatcher? = null,
    val activityReaction: ActivityReaction? = null,
)
