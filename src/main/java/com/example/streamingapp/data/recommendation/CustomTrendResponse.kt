/*
 * Custom-trend payload; requestId is the attribution fallback for every title.
 */
package com.example.streamingapp.data.recommendation

data class CustomTrendResponse(
    val requestId: String? = null,
    val items: List<CustomTrendDto>? = null
)
