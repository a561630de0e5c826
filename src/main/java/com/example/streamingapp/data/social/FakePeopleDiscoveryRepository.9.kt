/*
 * Serves social profiles, similar people and a following-activity feed from seed data that is
 * copied into mutable collections at construction. One Mutex wraps every method body, so reads
 * never interleave with the only write, which prepends a reply to the activity feed. Profile
 * lookups throw IllegalArgumentException when the uid is not a key in the profiles map.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.model.social.SocialReviewSummary
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.domain.model.social.SocialWatchedTitle
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FakePeopleDiscoveryRepository : PeopleDiscoveryRepository {
    /**
     * Guards all three collections below; each public method holds it for its whole body.
     */
    private val mutex = Mutex()
    private val profiles: MutableMap<String, CanonicalSocialProfile> = initialCanonicalProfiles().toMutableMap()
    private val similarPeople: MutableList<SocialPersonCard> = initialSimilarPeople().toMutableList()
    /**
     * Kept newest-first: replies are inserted at index 0.
     */
    private val followingActivity: MutableList<FollowingActivityItem> = initialFollowingActivity().toMutableList()

    /**
     * Requires both a matching activity and a non-null context, otherwise it throws
     * IllegalArgumentException. The new item copies the original's subject, uses a fixed "me"
     * actor, and rewrites the context so it quotes the original actor's name and body.
     */
    override suspend fun replyToFollowingActivity(activityUid: String, body: String) = mutex.withLock {
        val original = requireNotNull(followingActivity.firstOrNull { it.activityUid == activityUid }) {
            "فعالیت پیدا نشد"
        }
        val context = requireNotNull(original.context) { "این فعالیت قابل پاسخ نیست" }
        // The uid is built from the size before insertion, so a feed of 3 items gives a uid ending
        // in "-4".
        followingActivity.add(
            0,
            FollowingActivityItem(
                activityUid = "mock-inline-reply-${followingActivity.size + 1}",
                type = if (context.type == "MOVIE") "REVIEW_REPLY_CREATED" else "PLAYLIST_COMMENT_REPLY",
                actor = SocialPersonCard(
                    uid = "me",
                    displayName = "من",
                    visibility = "PUBLIC",
                    privacyLevel = "FULL",
                ),
                subjectUid = original.subjectUid,
                subjectType = original.subjectType,
                body = body,
                context = context.copy(
                    kind = if (context.type == "MOVIE") "پاسخ به نظر روی فیلم" else "پاسخ به نظر روی پلی‌لیست",
                    primaryText = original.actor.displayName,
                    secondaryText = original.body,
                ),
            ),
        )
    }

    override suspend fun getCanonicalProfile(userUid: String): CanonicalSocialProfile = mutex.withLock {
        requireNotNull(profiles[userUid]) { "پروفایل پیدا نشد" }
    }

    /**
     * Unlike getCanonicalProfile, these lookups pass no message, so an unknown uid throws with the
     * default requireNotNull message.
     */
    override suspend fun getProfileWatchHistory(userUid: String): List<SocialWatchedTitle> = mutex.withLock {
        requireNotNull(profiles[userUid]).recentlyWatched
    }

    override suspend fun getProfileRatings(userUid: String): List<SocialTitleInteraction> = mutex.withLock {
        requireNotNull(profiles[userUid]).ratingsPreview
    }

    override suspend fun getProfileReactions(userUid: String): List<SocialTitleInteraction> = mutex.withLock {
        requireNotNull(profiles[userUid]).reactionsPreview
    }

    override suspend fun getProfileReviews(userUid: String): List<SocialReviewSummary> = mutex.withLock {
        requireNotNull(profiles[userUid]).reviews.preview
    }

    override suspend fun getProfilePlaylists(userUid: String): List<SocialPlaylistSummary> = mutex.withLock {
        requireNotNull(profiles[userUid]).playlists.preview
    }

    /**
     * userUid is not used; toList returns a copy, so later edits to similarPeople do not show up
     * in a list already returned.
     */
    override suspend fun getProfileFollowers(userUid: String): List<SocialPersonCard> = mutex.withLock {
        similarPeople.toList()
    }
}
