/*
 * Holds a remote activity record and turns it into a domain FollowingActivityItem through
 * activity(), copying every field as is except the watcher, which is mapped by its own conversion.
 * Only activityUid, type and actor are required; every other field defaults to null.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.ActivityReaction
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialReviewFeedContext

data class RemoteDiscoveryActivity(
    val activityUid: String,
    val type: String,
    val actor: SocialPersonCard,
    val subjectUid: String? = null,
    val subjectType: String? = null,
    val body: String? = null,
    val context: SocialReviewFeedContext? = null,
    val occurredAt: String? = null,
    val watcher: RemoteWatcherItem? = null,
    val activityReaction: ActivityReaction? = null,
) {
    /**
     * A null watcher stays null through the safe call; otherwise RemoteWatcherItem.watcher()
     * supplies the domain value.
     */
    fun activity() = FollowingActivityItem(
        activityUid = activityUid,
        type = type,
        actor = actor,
        subjectUid = subjectUid,
        subjectType = subjectType,
        body = body,
        context = context,
        occurredAt = occurredAt,
        watcher = watcher?.watcher(),
        activityReaction = activityReaction,
    )
}
