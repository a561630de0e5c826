/*
 * Tells the recommendation coordinator the app came to the foreground, discarding any exception it
 * throws.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

private suspend fun notifyAppForeground(coordinator: RecommendationRefreshCoordinator) {
    runCatching { coordinator.onForeground() }
}
