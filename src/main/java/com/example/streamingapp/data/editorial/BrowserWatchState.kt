/*
 * Every field has a default, so BrowserWatchState() yields an unavailable, empty state with null
 * items.
 */
package com.example.streamingapp.data.editorial

data class BrowserWatchState(
    val available: Boolean = false,
    val message: String = "",
    val bullets: List<String> = emptyList(),
    val activeForSeconds: Long = 0,
    val items: List<BrowserWatchItem>? = null,
)
