/*
 * Gathers a Movie together with everything shown about it: playback sources, people by role,
 * media, streaming and subtitle URLs, the user's interaction, related titles and series episode
 * data. Only movie is required. Every other field defaults to an empty list, a default-built
 * object or null, so a caller can start from just a Movie and fill in whatever parts it has
 * loaded.
 */
package com.example.streamingapp.domain.model

/**
 * As a data class, equality covers every field, and copy() can replace one part while keeping the
 * rest. mediaQualities defaults to null rather than an empty list, so "not set" stays distinct
 * from "no entries", unlike playbackSources.
 */
data class MovieDetails(
    val movie: Movie,
    val playbackSources: List<MovieQuality> = emptyList(),
    val countries: List<Country> = emptyList(),
    val genres: List<Genre> = emptyList(),
    val cast: List<PersonRole> = emptyList(),
    val directors: List<PersonRole> = emptyList(),
    val writers: List<PersonRole> = emptyList(),
    val producers: List<PersonRole> = emptyList(),
    val composers: List<PersonRole> = emptyList(),
    val cinematographers: List<PersonRole> = emptyList(),
    val images: List<MediaAsset> = emptyList(),
    val trailers: List<MediaAsset> = emptyList(),
    val streamingUrls: StreamingUrls = StreamingUrls(),
    val subtitleUrls: SubtitleUrls = SubtitleUrls(),
    val userInteraction: UserMovieInteraction = UserMovieInteraction(),
    val collection: MovieCollection? = null,
    val similarByGenre: List<Movie> = emptyList(),
    val cinematicFingerprint: CinematicFingerprint? = null,
    val seasons: List<SeriesSeason> = emptyList(),
    val episodeRatings: List<EpisodeRating> = emptyList(),
    val resumeEpisode: ResumeEpisode? = null,
    val nextEpisodeSuggestion: NextEpisodeSuggestion? = null,
    val mediaQualities: List<MovieQuality>? = null,
)
