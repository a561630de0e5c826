/*
 * Turns a custom-trend response into home-screen poster rails. Each rail with a usable id becomes
 * a HomeSection whose entries wrap a minimal Movie in a RecommendationItem. Each entry's
 * attribution takes the title's own values first, then falls back to the rail and then the
 * response. Rails and titles without ids are dropped, and rails left with no titles are removed at
 * the end.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.DisplayStyle
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.HomeSectionType
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.RecommendationSource

/**
 * A null item list gives an empty result, and the final filter drops any rail whose titles were
 * all skipped, so callers never get an empty section.
 */
internal fun CustomTrendResponse.toHomeSections(): List<HomeSection> =
    (items ?: emptyList()).mapNotNull { rail ->
        val id = rail.customTrendId?.takeIf(String::isNotBlank)
            ?: return@mapNotNull null
        val movies = (rail.items ?: emptyList()).mapIndexedNotNull { index, dto ->
            val movieId = dto.id?.takeIf(String::isNotBlank) ?: return@mapIndexedNotNull null
            // Each attribution field falls back on its own: snapshotVersion and recipeVersion come
            // from the rail, requestId from the response, and customTrendId from the rail id.
            val attribution = dto.attribution
            RecommendationItem(
                Movie(
                    movieId,
                    dto.contentType ?: "movie",
                    dto.title ?: dto.persianTitle.orEmpty(),
                    "",
                    dto.posterUrl.orEmpty(),
                    dto.posterUrl.orEmpty(),
                    "",
                    "",
                    "",
                    "",
                    0,
                    0,
                    0.0,
                    "",
                    false,
                    0,
                    persianTitle = dto.persianTitle
                ),
                null,
                "ترند ویژه",
                null,
                RecommendationSource.CUSTOM_TREND,
                null,
                false,
                true,
                false,
                false,
                RecommendationAttribution(
                    recommendationId = attribution?.recommendationId.orEmpty(),
                    snapshotVersion = attribution?.snapshotVersion ?: rail.snapshotVersion.orEmpty(),
                    // Without an explicit rank the 1-based position in the rail is used.
                    rankPosition = attribution?.rank ?: (index + 1),
                    requestId = attribution?.requestId ?: requestId,
                    recipeId = "custom_trend:$id",
                    reasonCodes = listOfNotNull(attribution?.reason),
                    titleId = attribution?.titleId,
                    surface = attribution?.surface,
                    policyVersion = attribution?.policyVersion,
                    source = attribution?.source,
                    customTrendId = attribution?.customTrendId ?: id,
                    recipeVersion = attribution?.recipeVersion ?: rail.recipeVersion
                )
            )
        }
        HomeSection(
            "custom_trend:$id",
            rail.title.orEmpty(),
            rail.description,
            HomeSectionType.CUSTOM_TREND,
            DisplayStyle.POSTER_ROW,
            movies,
            false,
            "ترند ویژه",
            null,
            true,
            id
        )
    }.filter { it.items.isNotEmpty() }
