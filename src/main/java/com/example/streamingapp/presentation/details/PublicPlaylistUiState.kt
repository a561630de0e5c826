/*
 * Screen state for a public playlist: loading, error, the playlist, its owner's profile, and
 * separate busy flags for owner-follow and management actions.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

data class PublicPlaylistUiState(
    val isLoading: Boolean = false,
    val playlist: SocialPlaylistDetail? = null,
    val errorMessage: String? = null,
    val ownerProfile: CanonicalSocialProfile? = null,
    val ownerBusy: Boolean = false,
    val managementBusy: Boolean = false
)
