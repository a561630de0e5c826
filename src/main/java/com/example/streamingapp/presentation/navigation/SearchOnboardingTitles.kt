/*
 * Searches movies by query, keeps only released matches and turns each into an onboarding title,
 * merging series entries under their series id.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.discovery.OnboardingTitle
import com.example.streamingapp.domain.repository.MovieRepository

/** Released movie matches mapped to onboarding titles. */
internal suspend fun searchOnboardingTitles(
    movieRepo: MovieRepository,
    query: String,
): List<OnboardingTitle> {
    val response = movieRepo.searchMoviePage(query)
    return response.items
        .filter { it.isReleased }
        .map { movie ->
            val canonicalId = movie.seriesId?.takeIf { movie.type == "series" } ?: movie.id
            OnboardingTitle(
                id = canonicalId,
                title = movie.title,
                persianTitle = movie.persianTitle,
                posterUrl = movie.posterUrl,
                releaseYear = movie.releaseYear,
                runtimeMinutes = movie.runtimeMinutes,
            )
        }
        .distinctBy { it.id }
}
