/*
 * Describes a candidate onboarding title where only id and title are required, other metadata may
 * be null, and genreIds defaults to empty. It is Serializable so that titles ticked in the onboarding
 * dialog are kept in its saved state.
 */
package com.example.streamingapp.domain.discovery

data class OnboardingTitle(
    val id: String,
    val title: String,
    val persianTitle: String? = null,
    val posterUrl: String? = null,
    val releaseYear: Int? = null,
    val runtimeMinutes: Int? = null,
    val genreIds: List<String> = emptyList()
) : java.io.Serializable
