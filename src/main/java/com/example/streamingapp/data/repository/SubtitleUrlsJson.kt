/*
 * Holds optional Persian and English subtitle URLs; either may be null when absent.
 */
package com.example.streamingapp.data.repository

data class SubtitleUrlsJson(
    val persianUrl: String? = null,
    val englishUrl: String? = null
)
