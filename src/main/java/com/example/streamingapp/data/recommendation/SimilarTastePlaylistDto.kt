/*
 * Describes one playlist in a similar-taste recommendation payload, which Gson fills from JSON. It
 * holds owner, visibility, count and tag fields, plus nested item, poster and avatar lists. Every
 * field is nullable with a null default, so readers must handle any field being absent.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.social.SocialPlaylistEditorialMetadata
import com.google.gson.annotations.SerializedName

/**
 * Fields from cardPosters on have no SerializedName, so Gson matches them by property name.
 * Nothing here ties itemCount to the size of items, or isPublic to visibility.
 */
data class SimilarTastePlaylistDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("ownerDisplayName") val ownerDisplayName: String? = null,
    @SerializedName("ownerAvatarUrl") val ownerAvatarUrl: String? = null,
    @SerializedName("isPublic") val isPublic: Boolean? = null,
    @SerializedName("visibility") val visibility: String? = null,
    @SerializedName("isAggregate") val isAggregate: Boolean? = null,
    @SerializedName("itemCount") val itemCount: Int? = null,
    @SerializedName("tasteTags") val tasteTags: List<String>? = null,
    @SerializedName("items") val items: List<SimilarTastePlaylistItemDto>? = null,
    val cardPosters: List<PlaylistCardPosterDto>? = null,
    val creatorPostPreviews: List<String>? = null,
    val commentPreviews: List<String>? = null,
    val engagementAvatars: List<PlaylistEngagementAvatarDto>? = null,
    val bannerUrl: String? = null,
    val editorialMetadata: SocialPlaylistEditorialMetadata? = null,
)
