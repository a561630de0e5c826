/*
 * An in-memory TrendAnalyticsRepository that serves a fixed two-title sample. search first checks
 * country, language and genre as one all-or-nothing gate, then narrows by content type and slices
 * out one page. facets returns static values that match what the gate accepts.
 */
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

class FakeTrendAnalyticsRepository : TrendAnalyticsRepository {
    /**
     * Both entries are built from rank by fakeItem, so their numbers differ only by rank.
     */
    private val sample = listOf(
        fakeItem("mock-trend-1", "ترند نمونه", 1, "PLAY_VELOCITY_SPIKE"),
        fakeItem("mock-trend-2", "انتخاب رو به رشد", 2, "COMPLETION_LIFT")
    )

    override suspend fun search(filters: TrendFilters): TrendInsightPage {
        // A filter that is null or equal to the single sample value keeps the sample; any other
        // value empties the result instead of filtering individual titles.
        val filtered =
            if ((filters.productionCountry == null || filters.productionCountry == "ir") &&
                (filters.originalLanguage == null || filters.originalLanguage == "fa") &&
                (filters.genre == null || filters.genre == "drama")
            ) {
                // The wire value all keeps both titles; otherwise only matching movie types pass,
                // and both samples are movies.
                sample.filter { filters.contentType.wireValue == "all" || it.movie.type == filters.contentType.wireValue }
            } else emptyList()
        // Pages are 1-based: page 2 with pageSize 1 skips one title and returns the second, and no
        // next page is flagged because 2 > 1 + 1 is false.
        val offset = (filters.page - 1) * filters.pageSize
        return TrendInsightPage(filtered.drop(offset).take(filters.pageSize), filtered.size > offset + filters.pageSize)
    }

    override suspend fun facets() = TrendFacets(
        listOf("movie"),
        listOf(TrendFacet("ir", "ایران")),
        listOf("fa"),
        listOf(TrendFacet("drama", "درام")),
        listOf("6h", "24h", "72h", "168h")
    )

    /**
     * For rank 1 the first metric is 0.9 - 0.05, about 0.85, and the popularity counts are 110 and
     * 90; rank 2 gives 0.8, 100 and 80.
     */
    private fun fakeItem(id: String, title: String, rank: Int, evidence: String) = TrendInsightItem(
        Movie(
            id,
            "movie",
            title,
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            0,
            2026,
            0.0,
            "",
            false,
            0
        ),
        TrendMetrics(0.9 - rank * 0.05, 0.7, 0.2, 1.4, rank),
        PopularityInsight(0.75, 120 - rank * 10, 100 - rank * 10, rank),
        0.64,
        SatisfactionInsight(0.78, 0.72, 40, 0.81),
        0.82,
        listOf(TrendEvidence(evidence)),
        "24h",
        "trend-analytics-v1"
    )
}
