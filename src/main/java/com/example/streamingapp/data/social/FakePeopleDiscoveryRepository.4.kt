/*
 * Holds an in-memory list of online watchers, one social profile and one active public session,
 * all read and written inside the injected mutex so concurrent suspend callers never interleave
 * partial updates. A watch request marks a watcher pending under a generated request id, and
 * cancelling finds the watcher by that id and makes it available again. Accepting removes the
 * watcher, gets a chat from the paired chat repository and returns it with a synthetic paired
 * session. Heartbeats depend on createPublicWatchSession having run first, because they require a
 * stored session with a matching id.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.data.chat.FakeChatRepository
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PublicWatchSession
import com.example.streamingapp.domain.model.social.SocialProfile
import com.example.streamingapp.domain.model.social.WatchRequestResult
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// In-memory fake of the people discovery repository; every operation is guarded by the shared mutex.
class FakePeopleDiscoveryRepository(
    private val pairedChatRepository: FakeChatRepository,
    private val mutex: Mutex
) : PeopleDiscoveryRepository {

    /**
     * Request ids are built from each watcher's current position in this list, and acceptance
     * removes entries, so positions can shift between calls.
     */
    private val watchers = mutableListOf<OnlineWatcher>()
    private var profile: SocialProfile? = null
    private var activeSession: PublicWatchSession? = null

    override suspend fun sendWatchRequest(sessionPublicUid: String): WatchRequestResult = mutex.withLock {
        val index = watchers.indexOfFirst { it.sessionPublicUid == sessionPublicUid }
        // No watcher with this session id makes require throw IllegalArgumentException, and the
        // list is left unchanged.
        require(index >= 0) { "Watcher is unavailable" }
        // The watcher at index 0 gets "mock-request-1", and the one at index 2 gets
        // "mock-request-3".
        val requestUid = "mock-request-${index + 1}"
        watchers[index] = watchers[index].copy(status = "pending", requestPublicUid = requestUid)
        WatchRequestResult(requestUid, sessionPublicUid, "pending")
    }

    override suspend fun cancelWatchRequest(requestUid: String): WatchRequestResult = mutex.withLock {
        val index = watchers.indexOfFirst { it.requestPublicUid == requestUid }
        require(index >= 0) { "Watch request is unavailable" }
        val watcher = watchers[index]
        // Clearing requestPublicUid means a second cancel with the same id finds no match and
        // fails the require.
        watchers[index] = watcher.copy(status = "available", requestPublicUid = null)
        // The stored status becomes "available", but the returned result reports "cancelled" for
        // this request.
        WatchRequestResult(requestUid, watcher.sessionPublicUid, "cancelled")
    }

    override suspend fun acceptWatchRequestForDemo(sessionPublicUid: String): PairedWatchDestination = mutex.withLock {
        val watcher = watchers.firstOrNull { it.sessionPublicUid == sessionPublicUid }
            ?: throw IllegalArgumentException("Watcher is unavailable")
        // Every entry with this session id is dropped, so the accepted watcher can no longer be
        // requested or cancelled.
        watchers.removeAll { it.sessionPublicUid == sessionPublicUid }
        // One value feeds both the chat and the session, so both start at 125,000 ms.
        val positionMs = 125_000L
        PairedWatchDestination(
            pairedChatPublicUid = pairedChatRepository.createOrReusePairedChat(
                otherPublicUserUid = watcher.publicUserUid,
                otherDisplayName = watcher.displayName,
                watchTitlePublicUid = watcher.currentTitle.publicUid,
                watchTitleName = watcher.currentTitle.title,
                watchPositionMs = positionMs
            ),
            publicSession = PublicWatchSession(
                publicUid = "paired-session-${watcher.sessionPublicUid}",
                sessionKind = "paired",
                titlePublicUid = watcher.currentTitle.publicUid,
                contentType = watcher.currentTitle.contentType,
                positionMs = positionMs,
                playbackState = "playing",
                visibility = "paired",
                sequence = 1L,
                isPaired = true,
                participantCount = 1,
                maxParticipants = 1
            )
        )
    }

    /**
     * Returns null until updateSocialProfile has stored a profile.
     */
    override suspend fun getSocialProfile(): SocialProfile? = mutex.withLock { profile }

    override suspend fun updateSocialProfile(profile: SocialProfile): SocialProfile = mutex.withLock {
        this.profile = profile
        profile
    }

    override suspend fun createPublicWatchSession(
        titlePublicUid: String?,
        contentType: String?,
        positionMs: Long,
        playbackState: String
    ): PublicWatchSession = mutex.withLock {
        // Every call returns the same fixed id and replaces any earlier active session.
        PublicWatchSession(
            publicUid = "mock-public-session-1",
            sessionKind = "individual",
            titlePublicUid = titlePublicUid,
            contentType = contentType,
            positionMs = positionMs,
            playbackState = playbackState,
            visibility = "public_available",
            sequence = 1L
        ).also { activeSession = it }
    }

    override suspend fun heartbeat(
        sessionPublicUid: String,
        positionMs: Long,
        playbackState: String,
        sequence: Long
    ): PublicWatchSession = mutex.withLock {
        // Before any session exists, requireNotNull throws IllegalArgumentException, and a
        // mismatched id fails the next check the same way.
        val current = requireNotNull(activeSession)
        require(current.publicUid == sessionPublicUid)
        // Only newer heartbeats update the session; stale ones return the current state.
        if (sequence > current.sequence) {
            // With a stored sequence of 1, a heartbeat with sequence 2 is saved, and a repeat with
            // sequence 2 returns the saved state unchanged.
            current.copy(positionMs = positionMs, playbackState = playbackState, sequence = sequence).also { activeSession = it }
        } else {
            current
        }
    }

}
