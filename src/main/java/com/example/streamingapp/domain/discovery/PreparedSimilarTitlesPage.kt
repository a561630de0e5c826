/*
 * A page of prepared similar titles, a more-pages flag and generation id.
 */
package com.example.streamingapp.domain.discovery

data class PreparedSimilarTitlesPage(
    val titles: PreparedSimilarTitles = PreparedSimilarTitles(),
    val hasMore: Boolean = false,
    val generationId: String? = null
)
