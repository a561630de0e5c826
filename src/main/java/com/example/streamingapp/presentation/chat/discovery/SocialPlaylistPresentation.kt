/*
 * Builds the card model for a social playlist summary, picking cover images and preview text
 * through fallback chains so a card still shows something when editorial covers, posters or
 * comments are missing.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.data.editorial.playlistCoverAssets
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.components.PlaylistCardData
import com.example.streamingapp.presentation.components.PlaylistFace
import com.example.streamingapp.presentation.theme.toPersianDigits

internal fun SocialPlaylistSummary.socialPlaylistCardData(badge: String? = null): PlaylistCardData {
    // Card posters come before preview posters. Trimming, dropping blanks and then deduplicating
    // turns [" a ", "b"] plus ["a", ""] into [a, b].
    val photos = (cardPosters.map { it.posterUrl } + posterPreviews.map { it.posterUrl })
        .map(String::trim)
        .filter(String::isNotEmpty)
        .distinct()
    // Editorial covers are used only when spoiler is exactly NONE. Any other value, or missing
    // metadata, yields an empty list.
    val cardMovieCovers =
        if (editorialMetadata?.spoiler == "NONE") {
            if (editorialMetadata.cover?.mode == "TITLE") {
                listOfNotNull(bannerUrl?.trim()?.takeIf { it.isNotBlank() })
            } else {
                // Image assets contribute their own URL and other media their poster URL, and null
                // results are skipped.
                playlistCoverAssets(editorialMetadata.cover, editorialMetadata.coverAssets)
                    .mapNotNull { media -> if (media.mime.startsWith("image/")) media.url else media.posterUrl }
            }
        } else {
            emptyList()
        }
    // Posters fall back from editorial covers to photos to the trimmed banner. Preview text falls
    // back from creator posts to comments to poster titles.
    return PlaylistCardData(
        uid = playlistUid,
        title = title,
        subtitle = "${commentsCount.toPersianDigits()} نظر • ${likesCount.toPersianDigits()} پسند",
        badge = badge,
        posterUrls = cardMovieCovers.ifEmpty { photos.ifEmpty { listOfNotNull(bannerUrl?.trim()?.takeIf { it.isNotBlank() }) } },
        itemCount = itemCount,
        ownerName = ownerDisplayName,
        ownerAvatarUrl = ownerAvatarUrl,
        rating = averageRating,
        isSaved = isSaved,
        rotatingTexts = creatorPostPreviews.ifEmpty { commentPreviews.ifEmpty { cardPosters.map { it.title } } },
        engagementFaces = engagementAvatars.map {
            PlaylistFace(
                uid = it.userUid,
                displayName = it.displayName,
                avatarUrl = it.avatarUrl,
            )
        },
        previewPosterUrls = photos,
    )
}
