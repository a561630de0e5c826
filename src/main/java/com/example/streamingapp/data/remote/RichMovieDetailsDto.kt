/*
 * Carries the full detail payload for one title: the base MovieDto plus credits, images, trailers,
 * user interaction, collection, similar titles and series episode data. Every part except movie is
 * optional.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class RichMovieDetailsDto(
    val movie: MovieDto,
    val countries: List<RichCountryDto>? = emptyList(),
    val genres: List<RichGenreDto>? = emptyList(),
    val cast: List<RichPersonDto>? = emptyList(),
    val directors: List<RichPersonDto>? = emptyList(),
    val writers: List<RichPersonDto>? = emptyList(),
    val producers: List<RichPersonDto>? = emptyList(),
    val composers: List<RichPersonDto>? = emptyList(),
    val cinematographers: List<RichPersonDto>? = emptyList(),
    val images: List<RichImageDto>? = emptyList(),
    val trailers: List<MediaAssetDto>? = emptyList(),
    val userInteraction: UserMovieInteractionDto? = null,
    val collection: RichCollectionDto? = null,
    val similarByGenre: List<MovieDto>? = emptyList(),
    val cinematicFingerprint: CinematicFingerprintDto? = null,
    val seasons: List<SeriesSeasonDto>? = emptyList(),
    val episodeRatings: List<EpisodeRatingDto>? = emptyList(),
    val resumeEpisode: ResumeEpisodeDto? = null,
    val nextEpisodeSuggestion: NextEpisodeSuggestionDto? = null,
    @SerializedName("mediaAssets", alternate = ["media_assets"])
    val mediaAssets: List<MediaAssetDto>? = null
)
