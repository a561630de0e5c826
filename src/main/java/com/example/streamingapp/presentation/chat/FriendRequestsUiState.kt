/*
 * Holds the friend-request screen's state as one immutable value, starting in loading with empty
 * lists, no selection and unknown (null) counts.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile

data class FriendRequestsUiState(
    val isLoading: Boolean = true,
    val incoming: List<FriendRequest> = emptyList(),
    /** Pending-incoming total when known; [pendingIncomingCount] falls back to `incoming.size`. */
    val incomingTotal: Int? = null,
    val sent: List<FriendRequest> = emptyList(),
    val profiles: Map<String, CanonicalSocialProfile> = emptyMap(),
    val selectedRequestUid: String? = null,
    val profileLoading: Set<String> = emptySet(),
    val busy: Set<String> = emptySet(),
    val watchedCount: Int? = null,
    val publicPlaylistCount: Int? = null,
    val error: String? = null
) {
    /**
     * Only a null total falls back to the loaded list, so 3 loaded requests give 3, while a known
     * total of 0 still gives 0.
     */
    val pendingIncomingCount: Int get() = incomingTotal ?: incoming.size
}
