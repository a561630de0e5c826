/*
 * Carries one title's details; every field is nullable and defaults to null, so any subset can be
 * left out.
 */
package com.example.streamingapp.data.social

internal data class TitleDto(
    val publicUid: String? = null,
    val title: String? = null,
    val contentType: String? = null,
    val posterUrl: String? = null,
    val releaseYear: Int? = null,
    val imageKey: String? = null,
    val originalTitle: String? = null
)
