/*
 * Defines the contract for recommendation data: smart playlists, the movie-picker quiz, home
 * sections and their catalog pages, similar titles, spoiler-free review summaries and feedback.
 * Several members have default bodies built on the abstract ones, so an implementation can start
 * with only those. observeHomeSections reads getHomeSectionsResult, which wraps getHomeSections.
 * Paged similar titles fall back to getPreparedSimilarTitles.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.discovery.PreparedSimilarTitlesPage
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.domain.model.HomeSectionPage
import com.example.streamingapp.domain.model.HomeSectionsResult
import com.example.streamingapp.domain.model.MoviePickerQuestion
import com.example.streamingapp.domain.model.RecommendationFeedback
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.domain.model.SpoilerFreeReviewSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

interface RecommendationRepository {
    suspend fun getSmartPlaylists(): List<SmartPlaylist>
    suspend fun getPlaylistDetails(playlistId: String): SmartPlaylist?
    suspend fun getMoviePickerQuestions(): List<MoviePickerQuestion>
    /**
     * Returns null unless an implementation overrides it.
     */
    suspend fun getActiveGeneration(): String? = null
    suspend fun getMoviePickerRecommendations(answers: Map<String, List<String>>): List<RecommendationItem>
    suspend fun getHomeSections(): List<HomeSection>
    /**
     * Overriding only getHomeSections is enough to feed both this and observeHomeSections through
     * the defaults.
     */
    suspend fun getHomeSectionsResult(): HomeSectionsResult = HomeSectionsResult(getHomeSections())
    /**
     * The default flow is cold and single-shot. Each collection calls getHomeSectionsResult once,
     * emits that value and completes. An exception thrown by the call reaches the collector.
     */
    fun observeHomeSections(): Flow<HomeSectionsResult> = flow { emit(getHomeSectionsResult()) }
    suspend fun getMoreLikeThis(movieId: String, mode: String): List<RecommendationItem>
    /**
     * By default this builds a PreparedSimilarTitles with its no-argument constructor and ignores
     * movieId.
     */
    suspend fun getPreparedSimilarTitles(movieId: String): PreparedSimilarTitles = PreparedSimilarTitles()
    /**
     * The default ignores generationId and serves real data only for page 1. For example, page 1
     * wraps getPreparedSimilarTitles(movieId), while page 2 wraps a no-argument
     * PreparedSimilarTitles.
     */
    suspend fun getPreparedSimilarTitlesPage(movieId: String, page: Int, generationId: String? = null): PreparedSimilarTitlesPage =
        PreparedSimilarTitlesPage(if (page == 1) getPreparedSimilarTitles(movieId) else PreparedSimilarTitles())
    suspend fun getSpoilerFreeReviewSummary(movieId: String): SpoilerFreeReviewSummary?
    suspend fun sendRecommendationFeedback(feedback: RecommendationFeedback)

    /**
     * This and the two catalog methods below throw UnsupportedOperationException unless
     * overridden, so callers of a non-overriding implementation must handle that exception.
     */
    suspend fun getHomeSectionPage(
        id: String,
        page: Int,
        sort: String,
        filters: HomeSectionFilters
    ): HomeSectionPage = throw UnsupportedOperationException("Section catalog is unavailable")

    /**
     * Same paging inputs as getHomeSectionPage, but it receives the whole HomeSection instead of
     * an id.
     */
    suspend fun getHomeSelectionPage(
        section: HomeSection,
        page: Int,
        sort: String,
        filters: HomeSectionFilters
    ): HomeSectionPage = throw UnsupportedOperationException("Section catalog is unavailable")

    /**
     * Adds a source string and an optional generationId, which defaults to null.
     */
    suspend fun getRecommendationCatalogPage(
        source: String,
        page: Int,
        sort: String,
        filters: HomeSectionFilters,
        generationId: String? = null
    ): HomeSectionPage = throw UnsupportedOperationException("Recommendation catalog is unavailable")
}
