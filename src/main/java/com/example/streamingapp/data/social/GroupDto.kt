/*
 * Describes a group record, with its watch history and to-watch lists held as TitleDto entries.
 */
package com.example.streamingapp.data.social

/**
 * Every field defaults to null, so absent keys stay null rather than zero or empty.
 */
internal data class GroupDto(
    val publicUid: String? = null,
    val groupPublicUid: String? = null,
    val chatPublicUid: String? = null,
    val name: String? = null,
    val imageUrl: String? = null,
    val imageKey: String? = null,
    val publicDescription: String? = null,
    val memberCount: Int? = null,
    val membershipState: String? = null,
    val isActive: Boolean? = null,
    val watchedTitleCount: Int? = null,
    val toWatchCount: Int? = null,
    val watchHistory: List<TitleDto>? = null,
    val toWatch: List<TitleDto>? = null,
    val recommendationLabel: String? = null,
)
