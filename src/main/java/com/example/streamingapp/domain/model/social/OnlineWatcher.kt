/*
 * Holds what is shown about another user's live watch session as an immutable value: profile
 * fields, the session and titles being watched, and the state of any watch request.
 */
package com.example.streamingapp.domain.model.social

/**
 * Kotlin evaluates defaults in order, so currentTitles falls back to a one-item list holding
 * currentTitle.
 */
data class OnlineWatcher(
    val publicUserUid: String,
    val displayName: String,
    val avatarUrl: String = "",
    val publicBio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String = "either",
    val sessionPublicUid: String,
    val currentTitle: DiscoveryTitle,
    val compatibilityLabel: String = "آماده تماشای مشترک",
    val requestState: String = "available",
    val requestPublicUid: String? = null,
    val avatarImageKey: String? = null,
    val isAvailable: Boolean = true,
    val currentTitles: List<DiscoveryTitle> = listOf(currentTitle),
    val canRequest: Boolean = true,
    val requestUnavailableReason: String? = null,
    val hasStartedPlayback: Boolean = true,
    val pairedDestination: PairedWatchDestination? = null,
    val canJoinDirectly: Boolean = false,
    val isFollowed: Boolean = false,
    val startedAt: String? = null,
    val expiresAt: String? = null,
)
