/*
 * Holds one page of shared gallery messages and a cursor for loading more.
 */
package com.example.streamingapp.data.chat

data class SharedGalleryPage(
    val items: List<SharedGalleryMessage> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false
)
