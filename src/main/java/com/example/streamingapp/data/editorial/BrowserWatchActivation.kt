/*
 * Pairs a url with a Long count of seconds; equality compares both fields.
 */
package com.example.streamingapp.data.editorial

data class BrowserWatchActivation(
    val url: String,
    val activeForSeconds: Long,
)
