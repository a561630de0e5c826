/*
 * Pairs one page of trend titles with its paging metadata; either may be null.
 */
package com.example.streamingapp.data.recommendation

data class TrendInsightResponse(
    val items: List<TrendInsightTitleDto>? = null,
    val meta: TrendInsightMetaDto? = null,
)
