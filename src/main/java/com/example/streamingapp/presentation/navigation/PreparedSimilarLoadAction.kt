/*
 * Wraps loading of similar titles as a suspend callable, which makes
 * PreparedSimilarTitlesViewModel load them for the movieId fixed at construction.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.discovery.PreparedSimilarTitlesViewModel
import kotlinx.coroutines.CoroutineScope

internal class PreparedSimilarLoadAction(
    private val preparedSimilarVm: PreparedSimilarTitlesViewModel,
    private val movieId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        preparedSimilarVm.load(movieId)
    }
}
