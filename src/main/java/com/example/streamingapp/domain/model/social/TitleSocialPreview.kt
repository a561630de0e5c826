/*
 * Generic partial list: a total count, some preview items and a hasMore flag.
 */
package com.example.streamingapp.domain.model.social

data class TitleSocialPreview<T>(
    val total: Int = 0,
    val preview: List<T> = emptyList(),
    val hasMore: Boolean = false
)
