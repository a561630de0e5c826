/*
 * Turns each public playlist DTO from the API into a DiscoveryPlaylist, copying owner, count and
 * editorial fields one to one. It also builds lightweight preview items from the DTO's card
 * posters.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.ContentType
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import com.example.streamingapp.domain.discovery.RecommendationAttribution

/**
 * Most recent public playlists, mapped to discovery playlists.
 */
internal suspend fun RemoteDiscoveryRepository.fetchLatestPlaylists(): List<DiscoveryPlaylist> {
    // Playlist order follows the API data list. Each card poster becomes a preview item whose
    // titleUid serves as both id and uid, with type MOVIE, an empty overview and attribution
    // latest_public_playlists. The playlist's own poster comes from bannerUrl, not from a card
    // poster.
    return api.publicPlaylists().data.map { dto ->
        DiscoveryPlaylist(
            id = dto.playlistUid,
            title = dto.title,
            ownerDisplayName = dto.ownerDisplayName,
            ownerUserUid = dto.ownerUserUid,
            ownerAvatarUrl = dto.ownerAvatarUrl,
            itemCount = dto.itemCount,
            bannerUrl = dto.bannerUrl,
            canOpenOwnerProfile = dto.ownerProfileIsPublic,
            editorialMetadata = dto.editorialMetadata,
            items = dto.cardPosters.map { poster ->
                DiscoveryItem(
                    content = ContentReference(
                        analysisTitleUid = poster.titleUid,
                        publicContentUid = poster.titleUid,
                        contentType = ContentType.MOVIE,
                    ),
                    title = poster.title,
                    posterUrl = poster.posterUrl,
                    explanationLabel = "",
                    attribution = RecommendationAttribution(
                        sectionId = "latest_public_playlists",
                    ),
                )
            },
        )
    }
}
