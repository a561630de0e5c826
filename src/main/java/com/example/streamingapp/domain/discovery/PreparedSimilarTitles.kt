/*
 * Holds generic and personalized similar-title lists, both empty by default, with a similarity
 * mode.
 */
package com.example.streamingapp.domain.discovery

data class PreparedSimilarTitles(
    val generic: List<SimilarTitleItem> = emptyList(),
    val personalized: List<SimilarTitleItem> = emptyList(),
    val mode: SimilarityMode = SimilarityMode.GENERIC_PREPARED
)
