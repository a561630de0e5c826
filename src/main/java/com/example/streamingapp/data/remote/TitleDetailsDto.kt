/*
 * Maps a title-details JSON response with Gson, where each serialized name sets the JSON key a
 * property reads, and several keys differ from the property names.
 */
package com.example.streamingapp.data.remote

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * similarByGenre fills related and userInteraction fills progress, kept as a raw JsonElement so
 * any JSON shape is accepted; every field is nullable, so a missing key leaves null.
 */
data class TitleDetailsDto(
    @SerializedName("movie") val movie: MovieDto?,
    // Accept both camelCase and snake_case keys.
    @SerializedName(value = "mediaAssets", alternate = ["media_assets"]) val mediaAssets: List<MediaAssetDto>?,
    @SerializedName("cast") val cast: List<CastDto>?,
    @SerializedName("similarByGenre") val related: List<MovieDto>?,
    @SerializedName("userInteraction") val progress: JsonElement?,
    @SerializedName("genres") val genres: List<NamedMetadataDto>?,
    @SerializedName("countries") val countries: List<NamedMetadataDto>?,
    @SerializedName("directors") val directors: List<CastDto>?,
    @SerializedName("writers") val writers: List<CastDto>?,
    @SerializedName("producers") val producers: List<CastDto>?,
    @SerializedName("cinematicFingerprint") val cinematicFingerprint: CinematicFingerprintDto? = null
)
