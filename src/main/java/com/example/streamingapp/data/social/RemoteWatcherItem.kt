/*
 * Holds one watcher entry as plain data and turns it into the domain OnlineWatcher through
 * watcher(). Most fields are copied across unchanged. The compatibility label, the title list and the paired
 * destination are derived from other fields.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.model.social.PublicWatchSession

/**
 * Omitted fields take the defaults shown here, and currentTitles defaults to a one-item list of
 * currentTitle. An explicitly passed empty list still stays empty here until watcher() replaces
 * it.
 */
data class RemoteWatcherItem(
    val publicUserUid: String,
    val displayName: String,
    val avatarUrl: String = "",
    val publicBio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String = "either",
    val sessionPublicUid: String,
    val currentTitle: DiscoveryTitle,
    val compatibilityCategory: String = "available",
    val requestState: String = "available",
    val requestPublicUid: String? = null,
    val currentTitles: List<DiscoveryTitle> = listOf(currentTitle),
    val canRequest: Boolean = true,
    val requestUnavailableReason: String? = null,
    val hasStartedPlayback: Boolean = true,
    val directChatPublicUid: String? = null,
    val pairedSession: PublicWatchSession? = null,
    val canJoinDirectly: Boolean = false,
    val isFollowed: Boolean = false,
    val startedAt: String? = null,
    val expiresAt: String? = null,
) {
    /**
     * The compatibility label is one of two fixed strings, chosen only by whether compatibilityCategory
     * equals "same_title". An empty currentTitles becomes listOf(currentTitle). A destination
     * exists only when both values are present: directChatPublicUid "   " gives null, and "abc"
     * with a null pairedSession also gives null.
     */
    fun watcher(): OnlineWatcher = OnlineWatcher(
        publicUserUid = publicUserUid,
        displayName = displayName,
        avatarUrl = avatarUrl,
        publicBio = publicBio,
        conversationLanguage = conversationLanguage,
        communicationMode = communicationMode,
        sessionPublicUid = sessionPublicUid,
        currentTitle = currentTitle,
        compatibilityLabel = if (compatibilityCategory == "same_title") {
            "در حال تماشای این عنوان"
        } else {
            "آماده تماشای مشترک"
        },
        requestState = requestState,
        requestPublicUid = requestPublicUid,
        currentTitles = currentTitles.ifEmpty { listOf(currentTitle) },
        canRequest = canRequest,
        requestUnavailableReason = requestUnavailableReason,
        hasStartedPlayback = hasStartedPlayback,
        // Only set when there is a non-blank direct chat and a paired session
        pairedDestination = directChatPublicUid
            ?.takeIf { it.isNotBlank() }
            ?.let { publicUid ->
                pairedSession?.let { PairedWatchDestination(publicUid, it) }
            },
        canJoinDirectly = canJoinDirectly,
        isFollowed = isFollowed,
        startedAt = startedAt,
        expiresAt = expiresAt,
    )
}
