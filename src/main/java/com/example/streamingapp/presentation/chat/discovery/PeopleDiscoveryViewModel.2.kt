/*
 * Picks users whose follow or chat request is still pending and re-polls their status, drawing
 * them from tracked profiles, rendered cards, the status overlay and the selected profile in the
 * current UI state. Each call polls a rotating batch of at most three users, and a cursor advances
 * so that repeated calls cycle through every candidate.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPersonCard
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlin.math.min

class PeopleDiscoveryViewModel : ViewModel() {
    val state: StateFlow<PeopleDiscoveryUiState>
    /**
     * Rotation position in the candidate list. It is reduced modulo the list size on each use, so
     * it stays in range when the list shrinks.
     */
    private var pendingRelationshipCursor: Int
    private var pendingRelationshipsJob: Job? = null

    /**
     * Runs block with an 8-second limit. A timeout becomes a SocketTimeoutException failure and
     * other exceptions become failures, while cancellation is rethrown so the coroutine still
     * stops.
     */
    private suspend fun <T> isolated(block: suspend () -> T): Result<T> =
        try {
            Result.success(withTimeout(8_000) { block() })
        } catch (error: TimeoutCancellationException) {
            Result.failure(SocketTimeoutException("Social discovery surface timed out"))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }

    fun refreshPendingRelationships() {
        // Returns early while an earlier batch is still running, so batches never overlap.
        if (pendingRelationshipsJob?.isActive == true) return

        val current = state.value
        val trackedPendingIds = current.compatibleProfiles.values
            .filter { profile -> profile.followStatus == "PENDING" || profile.chatRequestStatus.equals("pending", ignoreCase = true) }
            .map(CanonicalSocialProfile::userUid)
        val renderedPendingIds = (current.ownFollowers + current.ownFollowing + current.profilePeople)
            .filter { card -> (current.cardFollowStatuses[card.userUid] ?: card.followStatus) == "PENDING" }
            .map(SocialPersonCard::userUid)
        val overlayPendingIds = current.cardFollowStatuses
            .filter { (_, status) -> status == "PENDING" }
            .keys
        val selectedPendingId = current.selectedSocialProfile
            ?.takeIf { profile -> profile.followStatus == "PENDING" || profile.chatRequestStatus.equals("pending", ignoreCase = true) }
            ?.userUid
        val candidates = (trackedPendingIds + renderedPendingIds + overlayPendingIds + listOfNotNull(selectedPendingId))
            .distinct()
            // Skip users already followed or with a chat request in flight.
            .filter { it !in current.followingUserUids && it !in current.chatRequestBusyUsers }
        if (candidates.isEmpty()) return

        // Poll at most three users per call, rotating through the candidates.
        val start = pendingRelationshipCursor.mod(candidates.size)
        // Example: with 5 candidates and cursor 4, start is 4, the batch takes indices 4, 0 and 1,
        // and the new cursor is 2.
        val batch = (0 until min(3, candidates.size)).map { offset ->
            candidates[(start + offset).mod(candidates.size)]
        }
        pendingRelationshipCursor = (start + batch.size).mod(candidates.size)
        pendingRelationshipsJob = viewModelScope.launch {
            refreshPendingRelationshipStatuses(batch)
        }
    }
}
