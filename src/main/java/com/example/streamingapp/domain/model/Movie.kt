/*
 * Models one playable title as an immutable value holding catalog metadata, stream and image URLs,
 * viewing progress, engagement counts and episode navigation links, plus two properties derived on
 * each read.
 */
package com.example.streamingapp.domain.model

/**
 * Only the first sixteen parameters lack defaults, so the rest may be omitted; being a data class,
 * equality compares every field, so copies differing only in progressSeconds are unequal.
 */
data class Movie(
    val id: String,
    val type: String,
    val title: String,
    val description: String,
    val thumbnailUrl: String,
    val posterUrl: String,
    val backdropUrl: String,
    val hlsUrl: String,
    val categoryId: String,
    val category: String,
    val durationSeconds: Int,
    val releaseYear: Int,
    val imdbRating: Double,
    val ageRating: String,
    val isFeatured: Boolean,
    val popularityScore: Int,
    val progressSeconds: Int = 0,
    val hasLearningContent: Boolean = false,
    val originalTitle: String? = null,
    val persianTitle: String? = null,
    val overview: String? = null,
    val runtimeMinutes: Int? = null,
    val releaseDate: String? = null,
    val isReleased: Boolean = true,
    val languageType: LanguageType? = null,
    val usageType: UsageType? = null,
    val hasSubs: Boolean = false,
    val isCam: Boolean = false,
    val isFree: Boolean = false,
    val defaultQuality: VideoQuality? = null,
    val imdbId: String? = null,
    val likedPercent: Int? = null,
    val likesCount: Int? = null,
    val commentsCount: Int? = null,
    val bookmarksCount: Int? = null,
    val creditsStartMs: Long? = null,
    val creditsEndMs: Long? = null,
    val commentsEnabled: Boolean = true,
    val seriesId: String? = null,
    val seasonId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val previousEpisodeId: String? = null,
    val previousEpisodeSeasonNumber: Int? = null,
    val previousEpisodeNumber: Int? = null,
    val nextEpisodeId: String? = null,
    val nextEpisodeSeasonNumber: Int? = null,
    val nextEpisodeNumber: Int? = null,
) {
    // A non-null runtimeMinutes wins even when it is 0; otherwise seconds are floored to whole
    // minutes, e.g. 5430 gives 90 and 59 gives 0, while zero or negative durations give 0.
    val durationMinutes: Int get() = runtimeMinutes ?: if (durationSeconds <= 0) 0 else durationSeconds / 60
    // Recomputed on every access by passing id to legacyMovieNumericIdOrNull, so null means that
    // helper returned null.
    val legacyNumericId: Long? get() = legacyMovieNumericIdOrNull(id)
}
