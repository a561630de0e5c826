/*
 * Holds optional Persian and English subtitle addresses, each defaulting to null.
 */
package com.example.streamingapp.domain.model

data class SubtitleUrls(
    val persianUrl: String? = null,
    val englishUrl: String? = null
)
