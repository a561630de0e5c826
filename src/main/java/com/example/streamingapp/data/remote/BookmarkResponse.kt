/*
 * Wraps a single flag telling whether an item is bookmarked.
 */
package com.example.streamingapp.data.remote

data class BookmarkResponse(val isBookmarked: Boolean)
