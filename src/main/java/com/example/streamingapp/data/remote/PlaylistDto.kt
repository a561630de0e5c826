/*
 * Holds one playlist from the remote API. Gson reads each multi-word field under either its
 * camelCase or its snake_case key. Poster previews and the optional reference card are nested as
 * their own types.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

/**
 * When serializing, Gson writes each field under its value name, never under the alternate.
 */
data class PlaylistDto(
    val id: String,
    val name: String,
    @SerializedName(value = "createdAt", alternate = ["created_at"])
    val createdAt: String,
    val visibility: String = "PRIVATE",
    @SerializedName(value = "bannerUrl", alternate = ["banner_url"])
    val bannerUrl: String? = null,
    @SerializedName(value = "itemCount", alternate = ["item_count"])
    val itemCount: Int = 0,
    @SerializedName(value = "containsTitle", alternate = ["contains_title"])
    val containsTitle: Boolean = false,
    @SerializedName(value = "posterPreviews", alternate = ["poster_previews"])
    val posterPreviews: List<PlaylistPosterPreviewDto>? = null,
    val description: String? = null,
    @SerializedName(value = "commentsEnabled", alternate = ["comments_enabled"])
    val commentsEnabled: Boolean? = null,
    val referenceCard: PlaylistReferenceCardDto? = null,
)
