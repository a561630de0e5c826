package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.trend.PopularityInsight
import com.example.streamingapp.domain.trend.SatisfactionInsight
import com.example.streamingapp.domain.trend.TrendAnalyticsRepository
import com.example.streamingapp.domain.trend.TrendEvidence
import com.example.streamingapp.domain.trend.TrendFacet
import com.example.streamingapp.domain.trend.TrendFacets
import com.example.streamingapp.domain.trend.TrendFilters
import com.example.streamingapp.domain.trend.TrendInsightItem
import com.example.streamingapp.domain.trend.TrendInsightPage
import com.example.streamingapp.domain.trend.TrendMetrics

class RemoteTrendAnalyticsRepository(
    private val api: PreparedRecommendationApi
) : TrendAnalyticsRepository {
    /**
     * Items that fail conversion are skipped, so a page may hold fewer entries than pageSize.
     * hasMore is false whenever meta or its flag is absent.
     */
    override suspend fun search(filters: TrendFilters): TrendInsightPage {
        val response = api.trendInsights(
            mode = filters.mode.name,
            contentType = filters.contentType.wireValue,
            productionCountry = filters.productionCountry,
            originalLanguage = filters.originalLanguage,
            genre = filters.genre,
            window = filters.window,
            sort = filters.sort.name,
            page = filters.page,
            pageSize = filters.pageSize
        )
        return TrendInsightPage(
            items = response.items.orEmpty().mapNotNull { it.toDomain() },
            hasMore = response.meta?.hasMore == true
        )
    }

    override suspend fun facets(): TrendFacets {
        val response = api.trendInsightFacets()
        return TrendFacets(
            contentTypes = response.contentTypes.orEmpty(),
            countries = response.countries.orEmpty().mapNotNull { it.toFacet() },
            languages = response.languages.orEmpty(),
            genres = response.genres.orEmpty().mapNotNull { it.toFacet() },
            windows = response.windows.orEmpty()
        )
    }

    private fun TrendInsightTitleDto.toDomain(): TrendInsightItem? {
        // Returns null for a blank or missing id or for any absent required block, and search's
        // mapNotNull relies on this to skip the title.
        val uid = publicUid?.takeIf { it.isNotBlank() } ?: return null
        val analyticsDto = analytics ?: return null
        val trendDto = analyticsDto.trend ?: return null
        val popularityDto = analyticsDto.popularity ?: return null
        // The satisfaction block's own confidence is used first, then the overall confidence
        // score, then 0.0. For example, a null satisfaction confidence with an overall score of
        // 0.4 passes the threshold, while an overall score of 0.3 sets satisfaction to null.
        val satisfactionConfidence = analyticsDto.satisfaction?.confidence
            ?: analyticsDto.confidence?.score
            ?: 0.0
        val satisfaction = analyticsDto.satisfaction
            ?.takeIf { satisfactionConfidence >= MINIMUM_SATISFACTION_CONFIDENCE }
            ?.let {
            // Confidence repeats the same fallback chain. Sample size falls back to the overall
            // confidence sample size, then to 0.
            SatisfactionInsight(
                score = it.score ?: 0.0,
                confidence = it.confidence
                    ?: analyticsDto.confidence?.score
                    ?: 0.0,
                sampleSize = it.sampleSize
                    ?: analyticsDto.confidence?.sampleSize
                    ?: 0,
                completionRate = it.completionRate
            )
        }
        return TrendInsightItem(
            movie = movie(uid),
            trend = TrendMetrics(
                score = trendDto.score ?: 0.0,
                velocity = trendDto.velocity ?: 0.0,
                acceleration = trendDto.acceleration ?: 0.0,
                baselineLift = trendDto.baselineLift ?: 0.0,
                globalRank = trendDto.globalRank
            ),
            popularity = PopularityInsight(
                score = popularityDto.score ?: 0.0,
                uniqueViewers = popularityDto.uniqueViewers,
                plays = popularityDto.plays,
                rank = popularityDto.rank
            ),
            interestScore = analyticsDto.interest?.score ?: 0.0,
            satisfaction = satisfaction,
            trendQualityScore = analyticsDto.trendQuality?.score,
            evidence = analyticsDto.evidence.orEmpty().mapNotNull { evidence ->
                val code = evidence.code ?: return@mapNotNull null
                TrendEvidence(
                    code = code,
                    metric = evidence.metric,
                    currentValue = evidence.currentValue,
                    referenceValue = evidence.referenceValue
                )
            },
            window = analyticsDto.window.orEmpty(),
            metricVersion = analyticsDto.metricVersion.orEmpty()
        )
    }

    /**
     * Fills each image URL from the other when one is missing, and uses the Persian title when
     * title is null. Playback fields are left empty.
     */
    private fun TrendInsightTitleDto.movie(id: String): Movie = Movie(
        id = id,
        type = type ?: "movie",
        title = title ?: persianTitle.orEmpty(),
        description = description.orEmpty(),
        thumbnailUrl = thumbnailUrl ?: posterUrl.orEmpty(),
        posterUrl = posterUrl ?: thumbnailUrl.orEmpty(),
        backdropUrl = backdropUrl.orEmpty(),
        hlsUrl = "",
        categoryId = "",
        category = "",
        durationSeconds = (runtimeMinutes ?: 0) * 60,
        releaseYear = releaseYear ?: 0,
        imdbRating = imdbRating ?: 0.0,
        ageRating = ageRating.orEmpty(),
        false,
        0,
        persianTitle = persianTitle,
        runtimeMinutes = runtimeMinutes
    )

    private fun TrendFacetDto.toFacet(): TrendFacet? {
        // A blank or missing id drops the facet, and a missing title falls back to the id.
        val code = id?.takeIf { it.isNotBlank() } ?: return null
        return TrendFacet(id = code, title = title ?: code)
    }

    companion object {
        const val MINIMUM_SATISFACTION_CONFIDENCE = 0.35
    }
}
