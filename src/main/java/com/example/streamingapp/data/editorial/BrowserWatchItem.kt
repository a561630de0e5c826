/*
 * A required title plus optional detail and icon strings that default to null.
 */
package com.example.streamingapp.data.editorial

data class BrowserWatchItem(
    val title: String,
    val detail: String? = null,
    val iconPng: String? = null,
)
