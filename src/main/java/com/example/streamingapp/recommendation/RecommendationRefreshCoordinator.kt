/*
 * Decides when recommendations must be reloaded: each accepted invalidation bumps a revision in an
 * observable state, along with the reason, identity key, displayed generation and seen titles.
 * Callers watch the state, reload, then call markFetchCompleted or markFetchCompletedFromServer,
 * which clears the pending flag and records the fetch time. While a refresh is pending, further
 * invalidations are dropped, except identity changes and seen-answer changes. Foreground checks
 * and generation checks are each serialized by a mutex and coalesced within one second. The plain
 * lock guards all shared fields and is released before any suspending call.
 */
package com.example.streamingapp.recommendation

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RecommendationRefreshCoordinator(
    initialIdentityKey: String,
    val ttlMs: Long = DEFAULT_TTL_MS,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val generationSource: suspend () -> String?
) {
    private val mutableState = MutableStateFlow(
        RecommendationRefreshState(identityKey = initialIdentityKey)
    )
    val state: StateFlow<RecommendationRefreshState> = mutableState.asStateFlow()
    // Guards the timestamps, refreshPending and every read-modify-write of mutableState; it is
    // never held across a suspension.
    private val lock = Any()
    private val foregroundMutex = Mutex()
    private val generationCheckMutex = Mutex()
    private var lastFetchAtMs: Long? = null
    private var lastForegroundCheckAtMs: Long? = null
    private var lastGenerationCheckAtMs: Long? = null
    // Set by any accepted invalidation and cleared only by markFetchCompleted; while true, both
    // checks return early.
    private var refreshPending = false

    init {
        // The TTL must be positive.
        require(ttlMs > 0)
    }

    fun onIdentityChanged(identityKey: String) = synchronized(lock) {
        // An unchanged key does nothing; a new key resets all timestamps, so the next foreground
        // after the change invalidates as stale.
        if (identityKey == mutableState.value.identityKey) return@synchronized
        lastFetchAtMs = null
        lastForegroundCheckAtMs = null
        lastGenerationCheckAtMs = null
        invalidate(RecommendationRefreshReason.IDENTITY_CHANGED, identityKey, clearGeneration = true)
    }

    fun onOnboardingCompleted() = synchronized(lock) {
        invalidate(
            RecommendationRefreshReason.ONBOARDING_COMPLETED,
            mutableState.value.identityKey,
            clearGeneration = false
        )
    }

    fun onMoodSelectionChanged() = synchronized(lock) {
        invalidate(
            RecommendationRefreshReason.MOOD_SELECTION_CHANGED,
            mutableState.value.identityKey,
            clearGeneration = false
        )
    }

    fun onSeenAnswerChanged(
        titleUid: String,
        seen: Boolean,
        forceRefresh: Boolean = false
    ) = synchronized(lock) {
        if (titleUid.isBlank()) return@synchronized
        val current = mutableState.value
        // Without forceRefresh, an answer already reflected in the set is a no-op.
        if (!forceRefresh && seen == (titleUid in current.seenTitleUids)) return@synchronized
        mutableState.value = current.copy(
            seenTitleUids = if (seen) current.seenTitleUids + titleUid else current.seenTitleUids - titleUid
        )
        // Forced so a new revision is emitted even while an earlier refresh is still pending.
        invalidate(
            RecommendationRefreshReason.SEEN_ANSWER_CHANGED,
            current.identityKey,
            clearGeneration = false,
            force = true
        )
    }

    fun markFetchCompleted(generation: String?) = synchronized(lock) {
        lastFetchAtMs = nowMs()
        refreshPending = false
        mutableState.value = mutableState.value.copy(
            displayedGeneration = generation ?: mutableState.value.displayedGeneration
        )
    }

    suspend fun markFetchCompletedFromServer(fallbackGeneration: String? = null) {
        markFetchCompleted(generationOrNull() ?: fallbackGeneration)
    }

    suspend fun onForeground() = foregroundMutex.withLock {
        val now = nowMs()
        // A fresh fetch only needs a generation check; a stale one is invalidated directly.
        val shouldCheckGeneration = synchronized(lock) {
            if (refreshPending) return@withLock
            // Example: a check at 10_000 followed by one at 10_500 returns early; one at 11_000
            // proceeds.
            if (lastForegroundCheckAtMs?.let { now - it < FOREGROUND_CHECK_COALESCE_MS } == true) {
                return@withLock
            }
            lastForegroundCheckAtMs = now
            val fetchedAt = lastFetchAtMs
            // Example with the default TTL: fetched at 0, a foreground at 299_999 only checks the
            // generation, while one at 300_000 invalidates.
            if (fetchedAt != null && now - fetchedAt < ttlMs) {
                true
            } else {
                invalidate(
                    RecommendationRefreshReason.STALE_FOREGROUND,
                    mutableState.value.identityKey,
                    clearGeneration = false
                )
                false
            }
        }
        if (shouldCheckGeneration) checkForNewGeneration()
    }

    suspend fun checkForNewGeneration() = generationCheckMutex.withLock {
        val now = nowMs()
        synchronized(lock) {
            if (refreshPending) return@withLock
            if (lastGenerationCheckAtMs?.let { now - it < GENERATION_CHECK_COALESCE_MS } == true) {
                return@withLock
            }
            lastGenerationCheckAtMs = now
        }
        // Fetched outside the lock because it suspends; a failed or null result skips the
        // comparison.
        val generation = generationOrNull() ?: return@withLock
        synchronized(lock) {
            // Pending is checked again because another invalidation may have landed while the
            // source was suspended.
            if (
                !refreshPending &&
                generation != mutableState.value.displayedGeneration
            ) {
                invalidate(
                    RecommendationRefreshReason.SERVER_GENERATION_CHANGED,
                    mutableState.value.identityKey,
                    clearGeneration = false
                )
            }
        }
    }

    private fun invalidate(
        reason: RecommendationRefreshReason,
        identityKey: String,
        clearGeneration: Boolean,
        force: Boolean = false
    ) {
        // Identity changes always pass, so a pending refresh for the old identity is superseded by
        // one for the new key.
        if (refreshPending && reason != RecommendationRefreshReason.IDENTITY_CHANGED && !force) return
        refreshPending = true
        val current = mutableState.value
        mutableState.value = current.copy(
            revision = current.revision + 1,
            reason = reason,
            identityKey = identityKey,
            displayedGeneration = if (clearGeneration) null else current.displayedGeneration,
            seenTitleUids = if (reason == RecommendationRefreshReason.IDENTITY_CHANGED) {
                emptySet()
            } else {
                current.seenTitleUids
            }
        )
    }

    // Failures of the generation source count as an unknown generation; cancellation propagates.
    private suspend fun generationOrNull(): String? = try {
        generationSource()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        null
    }

    companion object {
        const val DEFAULT_TTL_MS = 300_000L
        const val FOREGROUND_GENERATION_POLL_MS = 60_000L
        private const val FOREGROUND_CHECK_COALESCE_MS = 1_000L
        private const val GENERATION_CHECK_COALESCE_MS = 1_000L
    }
}
