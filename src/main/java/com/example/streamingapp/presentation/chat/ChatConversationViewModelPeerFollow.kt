/*
 * Follows or unfollows a peer, reloads the peer's profile and places it in the state. Any failure
 * in either call only sets a user-facing error.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.flow.update

internal suspend fun ChatConversationViewModel.runPeerFollowToggle(peer: CanonicalSocialProfile, socialRepository: PeopleDiscoveryRepository) {
    val outcome = runCatching {
        // A status of ACCEPTED or PENDING counts as already following, so it leads to an unfollow.
        // Any other status leads to a follow.
        if (peer.followStatus in setOf("ACCEPTED", "PENDING")) socialRepository.unfollow(peer.userUid) else socialRepository.follow(peer.userUid)
        socialRepository.getCanonicalProfile(peer.userUid)
    }
    outcome.onSuccess { profile ->
        peerInfoRevision += 1
        peerInfoJob?.cancel()
        mutableState.update {
            it.copy(
                errorMessage = null,
                peerProfile = profile,
                peerWatchHistory = if (profile.access == "FULL" && it.details?.blocked != true) it.peerWatchHistory else emptyList(),
                peerActivity = if (profile.access == "FULL" && it.details?.blocked != true) it.peerActivity else emptyList(),
                isPeerProfileLoading = false,
            )
        }
    }
    // This branch handles errors from the follow, unfollow or profile reload; the previous peer
    // data stays as it was.
    outcome.exceptionOrNull()?.let { error ->
        mutableState.update { it.copy(errorMessage = error.persianUserError("تغییر وضعیت دنبال‌کردن ممکن نشد")) }
    }
}
