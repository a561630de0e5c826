/*
 * Carries paging metadata; hasMore stays null when the payload omits it.
 */
package com.example.streamingapp.data.recommendation

data class TrendInsightMetaDto(
    val hasMore: Boolean? = null,
)
