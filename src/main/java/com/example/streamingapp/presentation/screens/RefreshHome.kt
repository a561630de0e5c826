/*
 * Loads the home screen lists in parallel and writes them into the view model state in one update.
 * Six requests start together; popular and recommendations are not wrapped in runCatching, so
 * their exceptions cancel the scope. Watch history is awaited first because its category ids
 * choose the category row. State changes only if the session is unchanged.
 */
package com.example.streamingapp.presentation.screens

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

// Refresh home catalog data and recommendation categories.
private suspend fun MainViewModel.refreshHome(
    authenticationRevision: Long
) = coroutineScope {
    // runCatching turns a failed request into an empty list, so that row is blank and the other
    // rows still load.
    val featured = async { runCatching { repository.getFeaturedMovies() }.getOrDefault(emptyList()) }
    val popular = async { loadPopular() }
    val newest = async { runCatching { repository.getNewMovies() }.getOrDefault(emptyList()) }
    val categories = async { runCatching { repository.getCategories() }.getOrDefault(emptyList()) }
    val recommendations = async { loadRecos() }
    val history = async { runCatching { repository.getWatchHistory() }.getOrDefault(emptyList()) }

    val historyMovies = history.await()
    val categoryIds = historyMovies
        .map { movie -> movie.categoryId }
        .filter { categoryId -> categoryId.isNotBlank() }
        .distinct()

    // Merges four lists, keeps the first movie per id, then up to 12 whose category appears in the
    // history; empty history gives an empty row.
    val categoryRecommendations = if (categoryIds.isEmpty()) {
        emptyList()
    } else {
        (
            popular.await() +
            newest.await() +
            featured.await() +
            recommendations.await()
        )
            .distinctBy { movie -> movie.id }
            .filter { movie -> movie.categoryId in categoryIds }
            .take(12)
    }

    val resolvedFeatured = featured.await()
    val resolvedPopular = popular.await()
    val resolvedNewest = newest.await()
    val resolvedCategories = categories.await()
    val resolvedRecommendations = recommendations.await()

    // Results are dropped if the revision changed or the user logged out while requests ran.
    if (
        authenticationRevision != this@refreshHome.authenticationRevision ||
        !state.value.isLoggedIn
    ) {
        return@coroutineScope
    }

    mutableState.update { currentState ->
        currentState.copy(
            featuredMovies = resolvedFeatured,
            popularMovies = resolvedPopular,
            newMovies = resolvedNewest,
            recommendedMovies = resolvedRecommendations,
            categoryRecommendedMovies = categoryRecommendations,
            continueWatchingMovies = historyMovies.filter { movie ->
                movie.progressSeconds > 0
            },
            watchHistoryMovies = historyMovies,
            categories = resolvedCategories,
            isLoading = false
        )
    }
}
