/*
 * Custom-trend payload; requestId is the attribution fallback for every title.
 */
package com.example.streamingapp.data.recommendation

internal data class CustomTrendResponse(
    val requestId: String? = null,
    val items: List<CustomTrendDto>? = null
)
