package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.discovery.PreparedSimilarTitlesPage
import com.example.streamingapp.domain.discovery.SimilarTitleItem
import com.example.streamingapp.domain.discovery.SimilarityMode
import com.example.streamingapp.domain.model.DisplayStyle
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.domain.model.HomeSectionPage
import com.example.streamingapp.domain.model.HomeSectionType
import com.example.streamingapp.domain.model.HomeSectionsResult
import com.example.streamingapp.domain.model.MoviePickerOption
import com.example.streamingapp.domain.model.MoviePickerQuestion
import com.example.streamingapp.domain.model.RecommendationFeedback
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.SmartPlaylist
import com.example.streamingapp.domain.model.SpoilerFreeReviewSummary
import com.example.streamingapp.domain.repository.RecommendationRepository

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.last

/**
 * currentAccount is invoked once each time observeHomeSections is collected. Without a supplied
 * provider, every collection uses the fixed default string.
 */
class RemoteRecommendationRepository(
    internal val api: PreparedRecommendationApi,
    internal val currentAccount: () -> String = { "guest" }
) : RecommendationRepository {
    override suspend fun getActiveGeneration(): String? {
        val health = api.analysisHealth()
        // A non-blank refreshToken wins. Otherwise a non-blank snapshotVersion is used, suffixed
        // with ":" and servingRevision when that is non-null, so version "v5" with revision "3"
        // gives "v5:3". The result is null when both values are null or blank.
        return health.refreshToken?.takeIf { it.isNotBlank() }
            ?: health.snapshotVersion?.takeIf { it.isNotBlank() }?.let { version ->
                health.servingRevision?.let { "$version:$it" } ?: version
            }
    }

    override suspend fun getHomeSelectionPage(
        section: HomeSection,
        page: Int,
        sort: String,
        filters: HomeSectionFilters
    ): HomeSectionPage {
        // Sections with a customTrendId are addressed as "custom_trend:<id>" on the catalog
        // endpoint, and all other sections use their own id.
        val source = section.customTrendId?.let { "custom_trend:$it" } ?: section.id
        return getRecommendationCatalogPage(
            source = source,
            page = page,
            sort = sort,
            filters = filters
        )
    }

    // The page size is fixed at 30. The filters are flattened into separate arguments, and the
    // caller's generationId is passed through unchanged.
    override suspend fun getRecommendationCatalogPage(
        source: String,
        page: Int,
        sort: String,
        filters: HomeSectionFilters,
        generationId: String?
    ): HomeSectionPage = api.recommendationCatalog(
        source = source,
        page = page,
        pageSize = 30,
        generationId = generationId,
        sort = sort,
        type = filters.type,
        yearFrom = filters.yearFrom,
        yearTo = filters.yearTo,
        minRating = filters.minRating
    ).toSectionPage()

    // Unlike the catalog path, this call sends neither a limit nor a generation id.
    override suspend fun getHomeSectionPage(
        id: String,
        page: Int,
        sort: String,
        filters: HomeSectionFilters
    ): HomeSectionPage = api.homeSectionTitles(
        id = id,
        page = page,
        sort = sort,
        type = filters.type,
        yearFrom = filters.yearFrom,
        yearTo = filters.yearTo,
        minRating = filters.minRating
    ).toSectionPage()

    override suspend fun getHomeSections(): List<HomeSection> = getHomeSectionsResult().sections

    // last() collects the whole flow and returns its final value. It throws NoSuchElementException
    // if the flow completes without emitting anything.
    override suspend fun getHomeSectionsResult(): HomeSectionsResult =
        observeHomeSections().last()

    override fun observeHomeSections(): Flow<HomeSectionsResult> = flow {
        // The account is captured before any work starts, so every emission of one collection
        // belongs to the same account.
        val account = currentAccount()
        // coroutineScope does not return until every child coroutine started inside it has
        // finished. A failure in any child cancels the rest and propagates out of the flow.
        coroutineScope {
            collectHomeSections(this@RemoteRecommendationRepository, account, this@flow)
        }
    }

    // @Volatile makes a write from one thread visible to reads on other threads. The account is
    // stored alongside the sections.
    @Volatile internal var lastSuccessfulHome: HomeCache? = null
    internal data class HomeCache(val account: String, val sections: List<HomeSection>)

    // Each Surface describes one home row. load fetches its response on demand, and toSection maps
    // that response into a HomeSection.
    internal data class Surface(
        val id: String,
        val title: String,
        val subtitle: String,
        val personalized: Boolean,
        val load: suspend () -> PreparedRecommendationResponse
    ) {
        /**
         * "for_you" is the only id rendered as explainable cards. The personalized flag selects
         * both the section type and the boolean passed to HomeSection, and items are tagged with
         * the surface id.
         */
        fun toSection(response: PreparedRecommendationResponse) = HomeSection(
            id,
            title,
            subtitle,
            if (personalized) HomeSectionType.PERSONALIZED else HomeSectionType.GENERAL,
            if (id == "for_you") DisplayStyle.EXPLAINABLE_CARDS else DisplayStyle.POSTER_ROW,
            response.toItems(sectionId = id),
            personalized,
            semanticBadge(id),
            null,
            true
        )
    }

    override suspend fun getMoreLikeThis(
        movieId: String,
        mode: String
    ): List<RecommendationItem> {
        // The call requests at most 20 similar titles, and the resulting items are tagged with the
        // "similar_titles" surface.
        val response = api.similar(
            titleUid = movieId,
            limit = 20
        )
        return response.toItems(sectionId = "similar_titles")
    }

    override suspend fun getPreparedSimilarTitles(movieId: String): PreparedSimilarTitles {
        val response = api.similar(
            titleUid = movieId,
            limit = 20
        )
        return response.toPreparedSimilarTitles()
    }

    override suspend fun getPreparedSimilarTitlesPage(
        movieId: String,
        page: Int,
        generationId: String?
    ): PreparedSimilarTitlesPage {
        // The call requests 12 titles per page. The response's generationId is returned so it can
        // be passed back with the next page request.
        val response = api.similar(
            titleUid = movieId,
            page = page,
            pageSize = 12,
            generationId = generationId
        )
        return PreparedSimilarTitlesPage(
            titles = response.toPreparedSimilarTitles(),
            hasMore = response.meta?.pagination?.hasMore == true,
            generationId = response.meta?.pagination?.generationId
        )
    }

    private fun PreparedRecommendationResponse.toPreparedSimilarTitles(): PreparedSimilarTitles {
        // A missing reason becomes an empty string rather than null.
        val titles = toItems(sectionId = "similar_titles").map { item ->
            SimilarTitleItem(
                item = item.toDiscoveryItem(),
                explanation = item.reason.orEmpty()
            )
        }
        // Only the exact mode "personalized_prepared" fills personalizedTitles. Any other value,
        // or a missing meta, puts the titles in genericTitles.
        return if (meta?.similarityMode == "personalized_prepared") {
            PreparedSimilarTitles(personalized = titles, mode = SimilarityMode.PERSONALIZED_PREPARED)
        } else {
            PreparedSimilarTitles(generic = titles, mode = SimilarityMode.GENERIC_PREPARED)
        }
    }

    override suspend fun getMoviePickerQuestions(): List<MoviePickerQuestion> =
        api.moviePickerQuestions().items.orEmpty().mapNotNull { question ->
            val id = question.id?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            MoviePickerQuestion(
                id = id,
                title = question.title.orEmpty(),
                options = question.options.orEmpty().mapNotNull { option ->
                    val optionId = option.id?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                    MoviePickerOption(
                        id = optionId,
                        label = option.label.orEmpty(),
                        icon = option.icon,
                        mappedFeatureKey = option.mappedFeatureKey.orEmpty()
                    )
                },
                allowMultiple = question.allowMultiple == true
            )
        }

    override suspend fun getMoviePickerRecommendations(
        answers: Map<String, List<String>>
    ): List<RecommendationItem> = api
        .moviePickerRecommendations(MoviePickerAnswersRequest(answers))
        .toItems(sectionId = "movie_picker")

    override suspend fun getSmartPlaylists(): List<SmartPlaylist> =
        api.playlistAffinity().items.orEmpty().mapNotNull { it.toDomain() }

    override suspend fun getPlaylistDetails(playlistId: String): SmartPlaylist? =
        api.smartPlaylist(playlistId).toDomain()

    override suspend fun sendRecommendationFeedback(feedback: RecommendationFeedback) {
        // Every call throws, so callers must not route feedback through this repository.
        throw UnsupportedOperationException("Remote feedback is owned by the durable behavioral event pipeline")
    }

    // Always returns null without calling the api.
    override suspend fun getSpoilerFreeReviewSummary(movieId: String): SpoilerFreeReviewSummary? = null
}
