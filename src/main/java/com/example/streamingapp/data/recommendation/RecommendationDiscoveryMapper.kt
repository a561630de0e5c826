/*
 * Turns recommendation results into discovery items. Every item gets an attribution, even when the
 * source had none, and the title it points back to is resolved from that attribution. Poster,
 * badge and label fields are filled from the wrapped movie with fallbacks.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.ContentType
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.RecommendationAttribution
import com.example.streamingapp.domain.model.RecommendationItem

/**
 * For example, an item with a null reason gets an empty explanationLabel.
 */
internal fun RecommendationItem.toDiscoveryItem(): DiscoveryItem {
    // Items without attribution are treated as similar-title recommendations of the movie itself
    val normalizedAttribution = attribution ?: RecommendationAttribution(analysisTitleUid = movie.id, strategy = "similar_titles", reasonCodes = listOf("similar_titles"))
    // A blank analysisTitleUid such as "" falls back to movie.id, so publicUid is never blank
    // unless movie.id is.
    val sourceTitleUid = normalizedAttribution.analysisTitleUid.ifBlank { movie.id }
    // Only a type equal to "series", in any letter case, maps to SERIES, and every other value
    // maps to MOVIE. A blank posterUrl is replaced by thumbnailUrl.
    return DiscoveryItem(content = ContentReference(analysisTitleUid = sourceTitleUid, publicContentUid = movie.id, contentType = if (movie.type.equals("series", ignoreCase = true)) ContentType.SERIES else ContentType.MOVIE), title = movie.title, persianTitle = movie.persianTitle, posterUrl = movie.posterUrl.ifBlank { movie.thumbnailUrl }, backdropUrl = movie.backdropUrl, releaseYear = movie.releaseYear, ageRating = movie.ageRating, runtimeMinutes = movie.runtimeMinutes, explanationLabel = reason.orEmpty(), badge = badge, attribution = normalizedAttribution, catalogMovie = movie)
}

/**
 * The sectionId goes only to toItems. map then converts each result in order, so the output has
 * the same length and order as toItems returns.
 */
internal fun PreparedRecommendationResponse.toDiscoveryItems(sectionId: String): List<DiscoveryItem> = toItems(sectionId).map { it.toDiscoveryItem() }
