/*
 * Serves people-discovery data from lists held in memory: people, public playlists, pending follow
 * requests and at most one public watch session. Every read and mutation takes the same Mutex, so
 * concurrent coroutines never see a change half-applied. Reads hand back new lists rather than the
 * backing ones. Accepting or rejecting a request removes it, so a second call with the same id
 * fails.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.SocialMutationResult
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// In-memory repository; every operation runs under the shared mutex.
class FakePeopleDiscoveryRepository(
    incomingFollowRequests: List<IncomingFollowRequest> = defaultIncomingFollowRequests(),
    broadPeople: List<SocialPersonCard> = defaultBroadPeople(),
    publicPlaylists: List<SocialPlaylistSummary> = defaultPublicPlaylists(),
) : PeopleDiscoveryRepository {
    private val mutex = Mutex()
    private val broadPeople = broadPeople.toMutableList()
    private val publicPlaylists = publicPlaylists
    /**
     * Copied so that removals here never change the list the caller passed in.
     */
    private val incomingFollowRequests = incomingFollowRequests.toMutableList()
    /**
     * Holds at most one session, which lookups match only by publicUid.
     */
    private var activeSession: PublicWatchSession? = null

    override suspend fun closePublicWatchSession(sessionPublicUid: String) = mutex.withLock {
        // Clears the session only when the id matches; a different or unknown id leaves it in
        // place and returns without error.
        if (activeSession?.publicUid == sessionPublicUid) {
            activeSession = null
        }
    }

    override suspend fun getPublicWatchSession(sessionPublicUid: String): PublicWatchSession? = mutex.withLock {
        // Gives null both when no session is held and when the held one has another publicUid.
        activeSession
            ?.takeIf { it.publicUid == sessionPublicUid }
    }

    override suspend fun getBroadPeople(): List<SocialPersonCard> = mutex.withLock {
        broadPeople.map { it.normalizedForPresentation() }
    }

    override suspend fun getIncomingFollowRequests(): List<IncomingFollowRequest> = mutex.withLock {
        // toList returns a snapshot, so later accepts or rejects do not alter a list the caller
        // already holds.
        incomingFollowRequests.toList()
    }

    override suspend fun acceptFollowRequest(followUid: String): SocialMutationResult = mutex.withLock {
        // removeAll drops every request with this uid and returns false if none matched, which
        // makes require throw IllegalArgumentException; accepting the same uid twice fails the
        // second time.
        require(incomingFollowRequests.removeAll { it.followRequestUid == followUid }) { "درخواست دنبال‌کردن پیدا نشد" }
        SocialMutationResult(id = followUid, message = "ACCEPTED")
    }

    override suspend fun rejectFollowRequest(followUid: String): SocialMutationResult = mutex.withLock {
        // Same removal rule as accepting; only the result message differs.
        require(incomingFollowRequests.removeAll { it.followRequestUid == followUid }) { "درخواست دنبال‌کردن پیدا نشد" }
        SocialMutationResult(id = followUid, message = "REJECTED")
    }

    override suspend fun getPublicPlaylists(): List<SocialPlaylistSummary> = mutex.withLock {
        publicPlaylists.map { it.normalizedForPresentation() }
    }

}
