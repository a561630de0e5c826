/*
 * Keeps an in-memory social graph behind one coroutine mutex, so every read and mutation is
 * serialized. Profiles keyed by user uid drive the follow and chat-request state machines, while
 * the people and group lists back the listing and search calls. Counters number the mock ids
 * handed back in mutation results.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.SocialGroupSummary
import com.example.streamingapp.domain.model.social.SocialMutationResult
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Fake social operations: listing followed people and groups, searching people, following,
// unfollowing, sending and cancelling chat requests, and opening direct chats.
// Each one runs under the mutex.
class FakePeopleDiscoveryRepository : PeopleDiscoveryRepository {
    private val mutex = Mutex()
    /**
     * Keyed by user uid; follow, send and cancel fail on unknown uids, while unfollow silently
     * ignores them.
     */
    private val profiles = mutableMapOf<String, CanonicalSocialProfile>()
    private val broadPeople =
        mutableListOf<SocialPersonCard>()
    private val groups =
        mutableListOf<PublicGroupDiscovery>()
    private var profile: SocialProfile? = null
    private var followMutationCount: Int = 0
    private var unfollowMutationCount: Int = 0
    private var chatRequestMutationCount: Int = 0
    private var directChatOpenCount: Int = 0

    override suspend fun getProfileFollowing(userUid: String): List<SocialPersonCard> = mutex.withLock {
        // toList returns a new list, so callers can iterate after the lock is released without
        // seeing later changes.
        broadPeople.toList()
    }

    override suspend fun getProfileGroups(userUid: String): List<SocialGroupSummary> = mutex.withLock {
        groups.map { group -> SocialGroupSummary(group.groupPublicUid, group.name, group.publicDescription) }
    }

    override suspend fun searchPeople(query: String): List<SocialPersonCard> = mutex.withLock {
        // Matching is a case-insensitive substring test on name or uid, so an empty query returns
        // every person.
        broadPeople.filter { candidate ->
            candidate.displayName.contains(query, ignoreCase = true) ||
                candidate.userUid.contains(query, ignoreCase = true)
        }
    }

    override suspend fun follow(userUid: String): SocialMutationResult = mutex.withLock {
        val current = profiles[userUid] ?: throw IllegalArgumentException("پروفایل پیدا نشد")
        // require throws IllegalArgumentException, the same type as the missing-profile case
        // above.
        require(current.followPolicy == "ENABLED") { "دنبال‌کردن این پروفایل غیرفعال است" }
        // The counter moves only after both checks pass, so the first successful follow yields
        // "mock-follow-1".
        followMutationCount += 1
        // Any visibility other than PUBLIC leaves the follow awaiting approval.
        val followStatus = if (current.profileVisibility == "PUBLIC") "ACCEPTED" else "PENDING"
        profiles[userUid] = current.copy(followStatus = followStatus)
        SocialMutationResult(relationshipId = "mock-follow-$followMutationCount", status = followStatus)
    }

    override suspend fun unfollow(userUid: String): SocialMutationResult = mutex.withLock {
        unfollowMutationCount += 1
        profiles[userUid]?.let { profiles[userUid] = it.copy(followStatus = "CANCELLED") }
        SocialMutationResult(status = "CANCELLED")
    }

    override suspend fun sendChatRequest(userUid: String): SocialMutationResult = mutex.withLock {
        val current = profiles[userUid] ?: throw IllegalArgumentException("پروفایل پیدا نشد")
        // check throws IllegalStateException; because a send sets canChatRequest to false, a
        // second send for the same uid fails here until the request is cancelled.
        check(current.canChatRequest && !current.chatRequestStatus.equals("pending", ignoreCase = true))
        chatRequestMutationCount += 1
        profiles[userUid] = current.copy(
            chatRequestStatus = "pending",
            canChatRequest = false,
            chatRequestIsOutgoing = true
        )
        SocialMutationResult(
            chatRequestId = "mock-chat-request-$chatRequestMutationCount",
            status = "PENDING"
        )
    }

    override suspend fun cancelChatRequest(userUid: String): SocialMutationResult = mutex.withLock {
        val current = requireNotNull(profiles[userUid])
        // Only a pending request that this side sent can be cancelled. The status comparison
        // ignores case.
        check(current.chatRequestIsOutgoing && current.chatRequestStatus.equals("pending", ignoreCase = true))
        // Restoring canChatRequest to true lets sendChatRequest succeed again for this uid.
        profiles[userUid] = current.copy(
            chatRequestStatus = null,
            canChatRequest = true,
            chatRequestIsOutgoing = false
        )
        SocialMutationResult(status = "rejected")
    }

    override suspend fun openDirectChat(userUid: String): String = mutex.withLock {
        require(profiles.containsKey(userUid)) { "پروفایل پیدا نشد" }
        directChatOpenCount += 1
        "mock-direct-$userUid"
    }
}
