/*
 * Runs a player's public watch listing, either as host, by creating or restoring its own listing,
 * or as guest, by joining a paired session or one referenced from chat. Every change of role or
 * session goes through beginSessionChange or onPlaybackClosed, which cancel the background jobs
 * and advance the counter each coroutine captures before it suspends. Once a host session is in
 * state, four jobs run on the shared scope: message polling, a 20-second keep-alive, request
 * polling and an availability timer. Guests run only message polling. All results reach the UI
 * through one state flow, and a mutex serializes heartbeats so their sequence numbers rise in
 * order.
 */
package com.example.streamingapp.presentation.player

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.WatchSessionMessage
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Owns the public watch session of one player. Async work is checked against a session
 * generation so results of replaced sessions are dropped.
 */
class PublicWatchSessionController(
    private val repository: PeopleDiscoveryRepository,
    private val scope: CoroutineScope,
    private val chats: ChatRepository? = null,
    private val backgroundGraceMs: Long = 8L * 60L * 60L * 1_000L,
) {
    /**
     * Single source of truth for the UI; every coroutine writes through update or assignment on
     * this flow, and isCurrent reads its activeSession.
     */
    private val mutableState = MutableStateFlow(PublicWatchControllerState())
    val state: StateFlow<PublicWatchControllerState> = mutableState.asStateFlow()

    /**
     * Incremented by beginSessionChange and onPlaybackClosed; coroutines capture it at launch and
     * compare it later, so any value captured before a bump marks their result as stale.
     */
    private var sessionGeneration: Long = 0L
    /**
     * Serializes heartbeat and keep-alive requests so each one reads lastSequence only after the
     * previous reply has been applied.
     */
    private val heartbeatMutex = Mutex()
    /**
     * Title UID of a host session whose creation is in flight; while set it blocks
     * onPlaybackStarted for other titles and blocks restoreOwnPublicListing, and stopPublicListing
     * then closes everything at once.
     */
    private var pendingTitleUid: String? = null
    private var messagePoll: Job? = null
    private var sessionCreation: Job? = null
    private var sessionRestore: Job? = null
    private var keepAlive: Job? = null
    private var availabilityExpiry: Job? = null
    private var requestPoll: Job? = null
    private var backgroundExpiry: Job? = null
    /**
     * Set by onAppBackgrounded and cleared by onAppForegrounded; a host session that finishes
     * creating or restoring from chat while it is true arms the background timer immediately.
     */
    private var appInBackground = false
    /**
     * Latest playback state and position requested by the player; createHostSession overwrites
     * them even when it returns early, so a creation already in flight can send them once the
     * server session exists.
     */
    private var desiredPlaybackState = "paused"
    private var desiredPositionMs = 0L

    /**
     * Cancels every session job, bumps the generation and rebuilds the state so that only the
     * public playback opt-in survives; returns the new generation for the caller to capture.
     */
    private fun beginSessionChange(): Long {
        sessionGeneration += 1L
        messagePoll?.cancel()
        keepAlive?.cancel()
        requestPoll?.cancel()
        sessionRestore?.cancel()
        sessionCreation?.cancel()
        backgroundExpiry?.cancel()
        availabilityExpiry?.cancel()
        // Only backgroundExpiry is nulled; the other fields keep cancelled jobs, which is harmless
        // because each start function cancels and replaces its own job and a cancelled job is no
        // longer active.
        backgroundExpiry = null

        // Everything except the public playback opt-in is reset for the new session.
        mutableState.update { current ->
            PublicWatchControllerState(
                publicPlaybackEnabled = current.publicPlaybackEnabled,
                syncState = "connecting",
                sessionRevision = sessionGeneration,
            )
        }
        return sessionGeneration
    }

    /**
     * Both conditions are needed because acceptRequest can replace activeSession without bumping
     * the generation.
     */
    internal fun isCurrent(sessionUid: String, generation: Long): Boolean =
        sessionGeneration == generation && mutableState.value.activeSession?.publicUid == sessionUid

    /**
     * Turning playback on requires an authenticated user; a refused request forces the flag off
     * and sets an error instead of keeping the previous value.
     */
    fun setPublicPlaybackEnabled(enabled: Boolean, isAuthenticated: Boolean) {
        if (enabled && !isAuthenticated) {
            mutableState.update { current ->
                current.copy(
                    publicPlaybackEnabled = false,
                    error = "برای فعال\u200cکردن پخش عمومی وارد حساب شوید",
                )
            }
            return
        }

        // Any running session and its jobs stay untouched here; only the flag and the notice
        // change.
        mutableState.update { current ->
            current.copy(
                publicPlaybackEnabled = enabled,
                error = null,
            )
        }
    }

    /**
     * With public playback on, either sends a heartbeat for a hosted session of the same title or
     * creates a new host session.
     */
    fun onPlaybackStarted(titlePublicUid: String, contentType: String, positionMs: Long) {
        if (!mutableState.value.publicPlaybackEnabled) return
        // While a creation is pending for another title, or a session for another title is active,
        // the call is ignored instead of replacing that session.
        if (pendingTitleUid != null && pendingTitleUid != titlePublicUid) return
        val current = mutableState.value.activeSession
        if (current != null && current.titlePublicUid != titlePublicUid) return

        // A guest session of the same title falls through to createHostSession, so starting
        // playback as guest with public playback on creates a new hosted listing.
        if (current != null && mutableState.value.isHost && current.titlePublicUid == titlePublicUid) {
            heartbeat(positionMs, "playing")
        } else {
            createHostSession(titlePublicUid, contentType, positionMs, "playing")
        }
    }

    /**
     * Creates a paused host session at position 0 unless this user already hosts that title; blank
     * UIDs are ignored.
     */
    fun announceTitle(titlePublicUid: String, contentType: String = "movie") {
        if (!mutableState.value.publicPlaybackEnabled || titlePublicUid.isBlank()) return
        val current = mutableState.value.activeSession
        if (current != null && mutableState.value.isHost && current.titlePublicUid == titlePublicUid) return
        createHostSession(titlePublicUid, contentType, 0L, "paused")
    }

    /**
     * Reattaches to a listing the server still holds for this user when nothing is active or
     * pending locally, publishing it as a host session and starting the host jobs.
     */
    suspend fun restoreOwnPublicListing() {
        if (mutableState.value.activeSession != null || pendingTitleUid != null) return
        // Returns early when the preference is already enabled, and checks again after the network
        // call so a preference enabled in the meantime also wins.
        if (PublicPlaybackPreference.enabled.value) return
        // Captured before the suspend call; a session change during the request makes the result
        // stale.
        val generation = sessionGeneration
        val restored = repository.getOwnPublicWatchSession() ?: return
        if (sessionGeneration != generation || PublicPlaybackPreference.enabled.value) return
        // An expiresAt of 0 or less means no expiry; e.g. expiresAt 1_000 with the clock at 2_000
        // discards the listing.
        if (restored.expiresAt > 0L && restored.expiresAt <= System.currentTimeMillis()) return
        // serverTimestampMs is the local receipt time, which the keep-alive loop uses as the base
        // for extrapolating a playing position.
        mutableState.update { current ->
            current.copy(
                publicPlaybackEnabled = true,
                activeSession = restored,
                authoritativePositionMs = restored.authoritativePositionMs,
                lastSequence = restored.sequence,
                serverTimestampMs = System.currentTimeMillis(),
                syncState = "connected",
                error = null,
                isHost = true,
                activeChatCount = restored.activeChatCount,
            )
        }
        PublicPlaybackPreference.set(
            enabled = true,
            isAuthenticated = true,
            titlePublicUid = restored.titlePublicUid,
            contentType = restored.contentType,
        )
        // Same four jobs as a newly created host session, but no background timer is armed here
        // even if appInBackground is true.
        startMessagePolling()
        startKeepAlive()
        startAvailabilityExpiry()
        startRequestPolling()
    }

    /**
     * Creates the server listing for a title in a coroutine, first turning on
     * allowPublicWatchVisibility in the social profile when it is off.
     */
    private fun createHostSession(
        titlePublicUid: String,
        contentType: String,
        positionMs: Long,
        playbackState: String,
    ) {
        desiredPlaybackState = playbackState
        desiredPositionMs = positionMs
        // A repeat call for the title already being created only refreshes the desired state; any
        // other call starts over through beginSessionChange, which cancels the earlier creation.
        if (sessionCreation?.isActive == true && pendingTitleUid == titlePublicUid) return
        val generation = beginSessionChange()
        // Set after beginSessionChange, which leaves it alone, so the new title replaces any older
        // pending one.
        pendingTitleUid = titlePublicUid
        sessionCreation = scope.launch {
            // runCatching also catches CancellationException; the failure branch rethrows it so
            // cancellation is not shown as an error.
            runCatching {
                val profile = repository.getSocialProfile()
                if (!profile.allowPublicWatchVisibility) {
                    repository.updateSocialProfile(
                        profile.copy(allowPublicWatchVisibility = true)
                    )
                }
                repository.createPublicWatchSession(
                    titlePublicUid = titlePublicUid,
                    contentType = contentType,
                    positionMs = positionMs,
                    playbackState = playbackState,
                )
            }.onSuccess { session ->
                if (sessionGeneration != generation) {
                    // A session created for a superseded generation is closed on the server at
                    // once instead of being published, and a failing close is ignored.
                    runCatching { repository.closePublicWatchSession(session.publicUid) }
                    return@onSuccess
                }
                // replacementNotice is set only when the server reports a replacedTitle, and
                // consumeReplacementNotice clears it again.
                mutableState.update { current ->
                    current.copy(
                        activeSession = session,
                        authoritativePositionMs = session.authoritativePositionMs,
                        lastSequence = session.sequence,
                        serverTimestampMs = System.currentTimeMillis(),
                        syncState = "connected",
                        replacementNotice = session.replacedTitle?.let {
                            "نمایش به کاربران آنلاین برای ${it.title} غیرفعال شد"
                        },
                        isHost = true,
                        activeChatCount = session.activeChatCount,
                    )
                }
                // The jobs start only after activeSession is in state, because each reads it at
                // launch and keep-alive and request polling stop as soon as it is null.
                startMessagePolling()
                startKeepAlive()
                startAvailabilityExpiry()
                startRequestPolling()
                if (appInBackground) scheduleBackgroundExpiry()
                // Catches up with player actions made during creation; e.g. a session created at 0
                // ms while the player now wants 4_500 ms differs by more than 1_000 ms and sends a
                // heartbeat, while 800 ms with the same state does not.
                if (desiredPlaybackState != session.playbackState ||
                    abs(desiredPositionMs - session.authoritativePositionMs) > 1_000L
                ) {
                    heartbeat(desiredPositionMs, desiredPlaybackState)
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                // Errors are shown only when no newer session change happened; pendingTitleUid is
                // still cleared below in that case.
                if (sessionGeneration == generation) {
                    mutableState.update { current ->
                        current.copy(
                            syncState = "error",
                            error = persianUserError(error),
                        )
                    }
                }
            }
            // Cleared only when this coroutine is still current and its title is the pending one,
            // so the marker of a newer creation is kept.
            if (sessionGeneration == generation && pendingTitleUid == titlePublicUid) {
                pendingTitleUid = null
            }
        }
    }

    /**
     * Every 20 seconds while a host session exists, sends a keep-alive carrying the position
     * extrapolated from the last server position.
     */
    private fun startKeepAlive() {
        keepAlive?.cancel()
        keepAlive = scope.launch {
            while (mutableState.value.activeSession != null && mutableState.value.isHost) {
                delay(20_000L)
                val snapshot = mutableState.value
                val active = snapshot.activeSession ?: break
                // While playing, adds the wall time since serverTimestampMs; e.g. 60_000 ms
                // authoritative and 20_000 ms elapsed sends 80_000. Paused sessions or a zero
                // timestamp send the stored position, and coerceAtLeast stops a clock set
                // backwards from subtracting.
                val extrapolatedPosition = if (active.playbackState == "playing" && snapshot.serverTimestampMs > 0L) {
                    snapshot.authoritativePositionMs +
                        (System.currentTimeMillis() - snapshot.serverTimestampMs).coerceAtLeast(0L)
                } else {
                    snapshot.authoritativePositionMs
                }
                // keepAlive = true skips the pending-command counter and calls
                // keepPublicWatchAlive instead of heartbeat.
                heartbeat(extrapolatedPosition, active.playbackState, keepAlive = true)
            }
        }
    }

    /**
     * Fetches incoming watch requests every 2 seconds while hosting; refreshRequests launches its
     * own coroutine, so the loop does not wait for each reply.
     */
    private fun startRequestPolling() {
        requestPoll?.cancel()
        requestPoll = scope.launch {
            while (mutableState.value.activeSession != null && mutableState.value.isHost) {
                refreshRequests()
                delay(2_000L)
            }
        }
    }

    /**
     * Returns at once because the work is launched, and does nothing when there is no active
     * session with a UID.
     */
    fun heartbeat(positionMs: Long, playbackState: String, keepAlive: Boolean = false) {
        val active = mutableState.value.activeSession ?: return
        val sessionUid = active.publicUid ?: return
        val generation = sessionGeneration
        scope.launch {
            if (!isCurrent(sessionUid, generation)) return@launch
            // Player-driven heartbeats raise pendingPlaybackCommands for the session before
            // waiting on the mutex, and the finally block lowers it, so the count shows commands
            // not yet finished.
            if (!keepAlive) {
                mutableState.update { current ->
                    val count = current.pendingPlaybackCommands[sessionUid] ?: 0
                    current.copy(
                        pendingPlaybackCommands = current.pendingPlaybackCommands + (sessionUid to count + 1),
                    )
                }
            }
            try {
                heartbeatMutex.withLock {
                    // Rechecked inside the lock because the session may have changed while this
                    // call waited behind another heartbeat.
                    if (!isCurrent(sessionUid, generation)) return@launch
                    val current = mutableState.value.activeSession ?: return@launch
                    // Read under the lock, after the previous reply had its chance to raise
                    // lastSequence.
                    val nextSequence = mutableState.value.lastSequence + 1L
                    runCatching {
                        if (keepAlive) {
                            repository.keepPublicWatchAlive(current.publicUid, positionMs, playbackState, nextSequence)
                        } else {
                            repository.heartbeat(current.publicUid, positionMs, playbackState, nextSequence)
                        }
                    }.onSuccess { updated ->
                        if (isCurrent(sessionUid, generation) && updated.publicUid == sessionUid &&
                            updated.sequence >= mutableState.value.lastSequence
                        ) {
                            // A reply applies only to the same session and when its sequence is
                            // not behind lastSequence; an equal sequence still replaces
                            // activeSession, while applyServerPosition skips it because it needs a
                            // strictly larger one.
                            mutableState.update { state ->
                                state.copy(activeSession = updated)
                            }
                            applyServerPosition(
                                updated.authoritativePositionMs,
                                updated.sequence,
                                System.currentTimeMillis(),
                            )
                            // Each accepted reply also refreshes the request list.
                            refreshRequests()
                        }
                    }.onFailure { error ->
                        if (error is CancellationException) throw error
                        // Failures keep the session and mark the connection as reconnecting; the
                        // next heartbeat or keep-alive acts as the retry.
                        if (isCurrent(sessionUid, generation)) mutableState.update {
                            it.copy(syncState = "reconnecting", error = persianUserError(error))
                        }
                    }
                }
            } finally {
                // Skipped once the session has changed, because beginSessionChange and
                // onPlaybackClosed rebuild the state and the map with it.
                if (!keepAlive && isCurrent(sessionUid, generation)) {
                    mutableState.update { state ->
                        val remaining = (state.pendingPlaybackCommands[sessionUid] ?: 1) - 1
                        state.copy(
                            pendingPlaybackCommands = if (remaining > 0) {
                                state.pendingPlaybackCommands + (sessionUid to remaining)
                            } else {
                                state.pendingPlaybackCommands - sessionUid
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Accepts only strictly newer sequences; e.g. with lastSequence 7, sequence 7 is ignored and 8
     * replaces position, sequence and timestamp.
     */
    fun applyServerPosition(positionMs: Long, sequence: Long, serverTimestampMs: Long) {
        if (sequence <= mutableState.value.lastSequence) return
        mutableState.update {
            it.copy(
                authoritativePositionMs = positionMs,
                lastSequence = sequence,
                serverTimestampMs = serverTimestampMs,
                syncState = "connected",
            )
        }
    }

    /**
     * Hosts only; launches one fetch for the current session and stores the list only if that
     * session is still current when it returns.
     */
    fun refreshRequests() {
        val current = mutableState.value.activeSession ?: return
        val generation = sessionGeneration
        if (!mutableState.value.isHost) return
        scope.launch {
            runCatching { repository.getIncomingWatchRequests(current.publicUid) }
                .onSuccess { requests ->
                    if (isCurrent(current.publicUid, generation)) {
                        mutableState.update { it.copy(pendingRequests = requests) }
                    }
                }
                .onFailure { if (it is CancellationException) throw it }
        }
    }

    /**
     * Accepts a request, switches the state to the paired session the server returns, then passes
     * the direct chat UID to onAccepted.
     */
    fun acceptRequest(requestUid: String, onAccepted: (String) -> Unit = {}) {
        val current = mutableState.value.activeSession ?: return
        val sessionUid = current.publicUid ?: return
        val generation = sessionGeneration
        scope.launch {
            if (!isCurrent(sessionUid, generation)) return@launch
            runCatching { repository.acceptIncomingWatchRequest(requestUid) }.onSuccess { destination ->
                if (isCurrent(sessionUid, generation)) {
                    // The generation is not bumped, so if the paired session has a different UID,
                    // isCurrent checks made with the old UID fail from here on and message polling
                    // ends; the refresh below already uses the new UID.
                    mutableState.update {
                        it.copy(
                            activeSession = destination.pairedSession,
                            pendingRequests = it.pendingRequests.filterNot { request ->
                                request.publicUid == requestUid
                            },
                            activeChatCount = destination.pairedSession.activeChatCount,
                        )
                    }
                    refreshRequests()
                    // Called only when the session is still current, after the state update.
                    onAccepted(destination.directChatPublicUid)
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (isCurrent(sessionUid, generation)) mutableState.update {
                    it.copy(error = persianUserError(error))
                }
            }
        }
    }

    /**
     * Switches to a guest view of a paired session: public playback off, isHost false and only
     * message polling started, so no keep-alive, request polling or timers run, and a previously
     * hosted listing is not closed on the server here.
     */
    fun joinPairedWatch(destination: PairedWatchDestination) {
        // The returned generation is not needed, because startMessagePolling captures the current
        // one itself.
        beginSessionChange()
        mutableState.update {
            it.copy(
                publicPlaybackEnabled = false,
                activeSession = destination.pairedSession,
                authoritativePositionMs = destination.authoritativePositionMs,
                lastSequence = destination.pairedSession.sequence,
                serverTimestampMs = System.currentTimeMillis(),
                syncState = "connected",
                isHost = false,
                activeChatCount = destination.pairedSession.activeChatCount,
            )
        }
        startMessagePolling()
    }

    /**
     * Reconnects only to a specific server session referenced by chat.  A newer user
     * action replaces the restore through beginSessionChange(), so stale responses cannot
     * resurrect an older playback controller.
     */
    fun restoreFromChatPlayback(sessionPublicUid: String, isHost: Boolean) {
        // Blank UIDs, and requests for the session and role already shown, are ignored so repeated
        // calls do not restart the jobs.
        if (sessionPublicUid.isBlank()) return
        val current = mutableState.value
        if (current.activeSession?.publicUid == sessionPublicUid && current.isHost == isHost) return
        val generation = beginSessionChange()
        sessionRestore = scope.launch {
            // A null session or one with another UID leaves the reset state from
            // beginSessionChange in place, with syncState still connecting.
            runCatching { repository.getPublicWatchSession(sessionPublicUid) }
                .onSuccess { session ->
                    if (session == null || sessionGeneration != generation ||
                        session.publicUid != sessionPublicUid
                    ) return@onSuccess
                    mutableState.update {
                        // publicPlaybackEnabled follows the role, so restoring as guest also
                        // switches the opt-in off.
                        it.copy(
                            publicPlaybackEnabled = isHost,
                            activeSession = session,
                            authoritativePositionMs = session.authoritativePositionMs,
                            lastSequence = session.sequence,
                            serverTimestampMs = System.currentTimeMillis(),
                            syncState = "connected",
                            error = null,
                            isHost = isHost,
                            activeChatCount = session.activeChatCount,
                        )
                    }
                    startMessagePolling()
                    // Host-only jobs mirror createHostSession, including the background timer when
                    // the app is already in background.
                    if (isHost) {
                        startKeepAlive()
                        startAvailabilityExpiry()
                        startRequestPolling()
                        if (appInBackground) scheduleBackgroundExpiry()
                    }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    if (sessionGeneration == generation) {
                        mutableState.update {
                            it.copy(syncState = "reconnecting", error = persianUserError(error))
                        }
                    }
                }
        }
    }

    /**
     * Only a currently displayed inbound message may become read.
     */
    fun markMessageRead(message: WatchSessionMessage) {
        // prepareMessageActions returns null when the message cannot be acted on, so nothing is
        // launched.
        val actions = prepareMessageActions(message) ?: return
        scope.launch { actions.read() }
    }

    /**
     * Replying is valid only for a currently displayed inbound message; its UID is sent
     * as the reply target.
     */
    fun replyToMessage(message: WatchSessionMessage, body: String) {
        val actions = prepareMessageActions(message) ?: return
        scope.launch { actions.reply(body) }
    }

    /**
     * Returns the active session UID only while the message is still in the displayed list.
     */
    private fun messageOrigin(message: WatchSessionMessage): String? {
        val state = mutableState.value
        return state.activeSession?.publicUid?.takeIf {
            state.messages.any { visible ->
                visible.publicUid == message.publicUid && visible.chatPublicUid == message.chatPublicUid
            }
        }
    }

    /**
     * Returns null without a ChatRepository, for own messages, for blank chat UIDs or when the
     * message is no longer displayed; otherwise both actions are bound to the message's session
     * and the current generation.
     */
    fun prepareMessageActions(message: WatchSessionMessage): WatchMessageActions? {
        val repository = chats ?: return null
        if (message.isMine || message.chatPublicUid.isBlank()) return null
        val origin = messageOrigin(message) ?: return null
        // Captured at preparation, so actions used after a session change return false without
        // calling the server.
        val generation = sessionGeneration

        suspend fun perform(markRead: Boolean, body: String = ""): Boolean {
            // A reply needs a non-blank body; marking read ignores the body.
            if (!isCurrent(origin, generation) || (!markRead && body.isBlank())) return false
            // Marking read acknowledges every displayed inbound message of that chat, because
            // markChatAsRead gets only the chat UID; e.g. visible inbound m1 and m2 in chat c give
            // keys c:m1 and c:m2, plus the message itself.
            val keys = if (markRead) {
                mutableState.value.messages
                    .filter { it.chatPublicUid == message.chatPublicUid && !it.isMine }
                    .map { "${it.chatPublicUid}:${it.publicUid}" }
                    .toSet() + "${message.chatPublicUid}:${message.publicUid}"
            } else {
                setOf("${message.chatPublicUid}:${message.publicUid}")
            }
            return try {
                if (markRead) {
                    repository.markChatAsRead(message.chatPublicUid)
                } else {
                    // The body is trimmed before sending.
                    repository.sendTextMessage(message.chatPublicUid, body.trim(), message.publicUid)
                }
                // A server success that arrives after a session change returns false and leaves
                // the state alone.
                if (!isCurrent(origin, generation)) return false
                // takeLast(2000) keeps the most recently added keys in the set's insertion order,
                // capping its size.
                mutableState.update {
                    it.copy(
                        messageError = null,
                        acknowledgedMessageKeys =
                            (it.acknowledgedMessageKeys + keys).toList().takeLast(2000).toSet(),
                    )
                }
                true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (isCurrent(origin, generation)) mutableState.update {
                    it.copy(
                        messageError = if (markRead) {
                            "خواندن پیام ثبت نشد؛ دوباره تلاش کنید"
                        } else {
                            "پاسخ ارسال نشد؛ دوباره تلاش کنید"
                        },
                    )
                }
                false
            }
        }

        // Both lambdas call the local suspend function, sharing the captured origin and
        // generation.
        return WatchMessageActions(
            readAction = { perform(markRead = true) },
            replyAction = { body -> perform(markRead = false, body = body) },
        )
    }

    /**
     * Fetches new messages and then the session snapshot every 1_200 ms while the session captured
     * at start stays current; it runs for hosts and guests alike.
     */
    private fun startMessagePolling() {
        messagePoll?.cancel()
        val startSession = mutableState.value.activeSession ?: return
        val startUid = startSession.publicUid ?: return
        val generation = sessionGeneration
        messagePoll = scope.launch {
            // The cursor starts at 0 every time polling starts, and later requests pass the
            // highest latest value seen so far.
            var sinceSequence = 0L
            while (isCurrent(startUid, generation)) {
                val session = mutableState.value.activeSession ?: break
                runCatching { repository.getWatchSessionMessages(session.publicUid, sinceSequence) }
                    .onSuccess { (messages, latest) ->
                        if (!isCurrent(startUid, generation)) return@onSuccess
                        // maxOf keeps the cursor from moving backwards if a reply reports a
                        // smaller latest.
                        sinceSequence = maxOf(sinceSequence, latest)
                        // Messages created before the session's startedAt are dropped, and a
                        // startedAt of 0 keeps them all.
                        val visible = messages.filter { session.startedAt == 0L || it.createdAt >= session.startedAt }
                        // Merged with the existing list, deduplicated by chat and message UID
                        // keeping the first copy, then trimmed to the last 100 in list order.
                        mutableState.update { state ->
                            state.copy(
                                messages = (state.messages + visible)
                                    .distinctBy { it.chatPublicUid + ":" + it.publicUid }
                                    .takeLast(100),
                                messageError = null,
                            )
                        }
                    }
                    .onFailure { error ->
                        if (error is CancellationException) throw error
                        if (isCurrent(startUid, generation)) mutableState.update {
                            it.copy(messageError = persianUserError(error))
                        }
                    }
                // Rechecked between the two requests so a session change during the first one
                // stops the loop before the second.
                if (!isCurrent(startUid, generation)) break
                // Like heartbeat replies, the snapshot applies only for the same UID and a
                // sequence not behind lastSequence, but here an equal sequence also overwrites
                // position and timestamp directly.
                runCatching { repository.getPublicWatchSession(session.publicUid) }.onSuccess {
                    if (it != null && isCurrent(startUid, generation) && it.publicUid == startUid &&
                        it.sequence >= mutableState.value.lastSequence
                    ) {
                        mutableState.update { state ->
                            state.copy(
                                activeSession = it,
                                authoritativePositionMs = it.authoritativePositionMs,
                                lastSequence = it.sequence,
                                serverTimestampMs = System.currentTimeMillis(),
                                syncState = "connected",
                                activeChatCount = it.activeChatCount,
                            )
                        }
                    }
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                    // A failed refresh only marks reconnecting; the loop continues and retries
                    // after the delay.
                    if (isCurrent(startUid, generation)) {
                        mutableState.update { it.copy(syncState = "reconnecting") }
                    }
                }
                delay(1_200L)
            }
        }
    }

    /**
     * On success the request is removed from pendingRequests locally, without waiting for the next
     * request poll.
     */
    fun rejectRequest(requestUid: String) {
        val current = mutableState.value.activeSession ?: return
        val sessionUid = current.publicUid ?: return
        val generation = sessionGeneration
        scope.launch {
            if (!isCurrent(sessionUid, generation)) return@launch
            runCatching { repository.rejectIncomingWatchRequest(requestUid) }.onSuccess {
                if (isCurrent(sessionUid, generation)) {
                    mutableState.update {
                        it.copy(pendingRequests = it.pendingRequests.filterNot { request -> request.publicUid == requestUid })
                    }
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                if (isCurrent(sessionUid, generation)) mutableState.update {
                    it.copy(error = persianUserError(error))
                }
            }
        }
    }

    fun consumeReplacementNotice() {
        mutableState.update { it.copy(replacementNotice = null) }
    }

    /**
     * Closes the session locally once its availability ends, using the server expiry when there is
     * one.
     */
    private fun startAvailabilityExpiry() {
        availabilityExpiry?.cancel()
        val current = mutableState.value.activeSession ?: return
        val generation = sessionGeneration
        // Without a server expiry the limit is eight hours after the start, or eight hours
        // from now when the start is unknown as well.
        val expiry = current.expiresAt.takeIf { it > 0L }
            ?: current.startedAt.takeIf { it > 0L }?.plus(8L * 60L * 60L * 1_000L)
        // The delay is clamped to 0 to 8 hours; e.g. an expiresAt 2 hours ahead waits 2 hours, one
        // already past fires at once, and a start 9 hours ago gives 0.
        val delayMs = expiry?.let { (it - System.currentTimeMillis()).coerceIn(0L, 8L * 60L * 60L * 1_000L) }
            ?: (8L * 60L * 60L * 1_000L)
        availabilityExpiry = scope.launch {
            delay(delayMs)
            // onPlaybackClosed also closes the server listing when hosting, since closeRemote
            // defaults to true.
            if (isCurrent(current.publicUid, generation)) onPlaybackClosed()
        }
    }

    /**
     * The timer is armed only if public playback is on and this user hosts.
     */
    fun onAppBackgrounded() {
        appInBackground = true
        scheduleBackgroundExpiry()
    }

    /**
     * Once the app has stayed in the background for backgroundGraceMs, public visibility is
     * switched off on the server, the local preference is reset and the session is closed.
     */
    private fun scheduleBackgroundExpiry() {
        // Guests and hosts with public playback off get no timer; a host session that finishes
        // creating or restoring from chat while in background arms it then.
        if (!mutableState.value.publicPlaybackEnabled || !mutableState.value.isHost) return
        val current = mutableState.value.activeSession ?: return
        val sessionUid = current.publicUid ?: return
        val generation = sessionGeneration
        // Replaces any earlier timer, so backgrounding again restarts the full grace period.
        backgroundExpiry?.cancel()
        backgroundExpiry = scope.launch {
            delay(backgroundGraceMs)
            if (!isCurrent(sessionUid, generation)) return@launch
            // The visibility switch-off is best effort: failures other than cancellation are
            // ignored and the close below still runs.
            runCatching {
                val profile = repository.getSocialProfile()
                if (isCurrent(sessionUid, generation)) {
                    repository.updateSocialProfile(profile.copy(allowPublicWatchVisibility = false))
                }
            }.onFailure { if (it is CancellationException) throw it }
            // Closing also requires the app to still be in background and the session to still be
            // current after the profile update.
            if (appInBackground && isCurrent(sessionUid, generation)) {
                PublicPlaybackPreference.reset()
                // Nulled before onPlaybackClosed, which would otherwise cancel this same job from
                // inside it.
                backgroundExpiry = null
                onPlaybackClosed()
            }
        }
    }

    /**
     * Cancels a pending background timer; the session itself stays as it is.
     */
    fun onAppForegrounded() {
        appInBackground = false
        backgroundExpiry?.cancel()
        backgroundExpiry = null
    }

    /**
     * Ends the session locally by cancelling every job, bumping the generation and resetting all
     * state, then closes the server listing when this user was host and closeRemote is true; returns
     * that close's job, or null when nothing is closed remotely.
     */
    fun onPlaybackClosed(closeRemote: Boolean = true): Job? {
        availabilityExpiry?.cancel()
        availabilityExpiry = null
        sessionGeneration += 1L
        // Read before the reset below, which clears both.
        val active = mutableState.value.activeSession
        val wasHost = mutableState.value.isHost
        messagePoll?.cancel(); messagePoll = null
        keepAlive?.cancel(); keepAlive = null
        requestPoll?.cancel(); requestPoll = null
        // The creation job is not cancelled, but the generation bump above makes a late success
        // close its server session instead of publishing it.
        sessionCreation = null
        sessionRestore?.cancel(); sessionRestore = null
        backgroundExpiry?.cancel(); backgroundExpiry = null
        pendingTitleUid = null
        // Unlike beginSessionChange, this also drops the public playback opt-in.
        mutableState.value = PublicWatchControllerState()
        // Launched without waiting here (a caller may wait on the returned job), and failures are
        // discarded.
        return if (closeRemote && active != null && wasHost) {
            scope.launch { runCatching { repository.closePublicWatchSession(active.publicUid) } }
        } else null
    }

    /**
     * With a creation still pending, closes everything at once; otherwise, for a host session,
     * waits for the server close before resetting local state.
     */
    fun stopPublicListing() {
        if (pendingTitleUid != null) {
            onPlaybackClosed()
            return
        }
        // Guests and states without a session return without doing anything.
        val active = mutableState.value.activeSession?.takeIf { mutableState.value.isHost }
            ?: return
        val generation = sessionGeneration
        scope.launch {
            try {
                repository.closePublicWatchSession(active.publicUid)
                // A session change during the close leaves the newer state alone.
                if (!isCurrent(active.publicUid, generation)) return@launch
                onPlaybackClosed(closeRemote = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (!isCurrent(active.publicUid, generation)) return@launch
                // HTTP 404 counts as already closed, so local state is reset as on success.
                if (e is HttpException && e.code() == 404) {
                    onPlaybackClosed(closeRemote = false)
                    return@launch
                }
                // An expiresAt of 0 or less counts as still live; an expiry in the past leaves the
                // state untouched and shows no error.
                val stillLive = active.expiresAt <= 0L ||
                    active.expiresAt > System.currentTimeMillis()
                if (!stillLive) return@launch

                // The close was refused while the listing is still live, so public playback
                // stays enabled and the preference is restored.
                mutableState.update { it.copy(publicPlaybackEnabled = true, error = persianUserError(e)) }
                // Written only when the preference is not already enabled.
                if (!PublicPlaybackPreference.enabled.value) {
                    PublicPlaybackPreference.set(
                        enabled = true,
                        isAuthenticated = true,
                        titlePublicUid = active.titlePublicUid,
                        contentType = active.contentType,
                    )
                }
            }
        }
    }
}
