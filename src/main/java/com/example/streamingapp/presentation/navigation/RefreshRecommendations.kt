/*
 * Checks for a new recommendation generation once a minute, forever; the first check waits a full
 * minute and failures are ignored.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

import kotlinx.coroutines.delay

internal suspend fun refreshRecommendations(coordinator: RecommendationRefreshCoordinator) {
    while (true) {
        delay(60_000)
        runCatching { coordinator.checkForNewGeneration() }
    }
}
