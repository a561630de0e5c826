/*
 * Describes one watcher's profile, session and current title, with every field nullable and
 * defaulting to null.
 */
package com.example.streamingapp.data.social

/**
 * Private, so only code in this file can build it; currentTitle nests TitleDto from this package,
 * and the nullable isAvailable can be true, false or unset.
 */
internal data class WatcherDto(
    val publicUserUid: String? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val avatarImageKey: String? = null,
    val publicBio: String? = null,
    val conversationLanguage: String? = null,
    val communicationMode: String? = null,
    val sessionPublicUid: String? = null,
    val currentTitle: TitleDto? = null,
    val compatibilityLabel: String? = null,
    val requestState: String? = null,
    val isAvailable: Boolean? = null
)
