/*
 * Reads a playlist link from chat text and converts a playlist detail into the summary shape that
 * chat cards use.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

/**
 * The uid must be 1–128 letters, digits, underscores or hyphens, and the whole token must match.
 */
private val ChatPlaylistLink = Regex("""moviebox://playlist/([A-Za-z0-9_-]{1,128})""")

internal fun chatPlaylistUid(content: String): String? {
    // Exactly one whitespace-separated token must contain the link prefix; zero or several tokens
    // give null. Trailing punctuation on that token also makes matchEntire fail.
    val token = content.split(Regex("\\s+"))
        .filter { it.contains("moviebox://playlist/") }
        .singleOrNull() ?: return null
    return ChatPlaylistLink.matchEntire(token)?.groupValues?.get(1)
}

/**
 * itemCount is taken from the detail's pagination.
 */
internal fun SocialPlaylistDetail.chatSummary(): SocialPlaylistSummary = SocialPlaylistSummary(
    playlistUid = playlistUid,
    title = title,
    bannerUrl = bannerUrl,
    visibility = visibility,
    ownerUserUid = ownerUserUid,
    ownerDisplayName = ownerDisplayName,
    ownerAvatarUrl = ownerAvatarUrl,
    itemCount = pagination.totalItems,
    posterPreviews = posterPreviews,
    ownerProfileIsPublic = ownerProfileIsPublic,
    averageRating = averageRating,
    ratingCount = ratingCount,
    cardPosters = cardPosters,
    creatorPostPreviews = creatorPostPreviews,
    commentPreviews = commentPreviews,
    isSaved = isSaved,
)
