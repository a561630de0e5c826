/*
 * Creates a LearningReviewViewModel bound to one movie id and the two repositories. The id is
 * fixed when the factory is constructed, so each movie needs its own factory instance.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.presentation.learning.LearningReviewViewModel

class LearningReviewViewModelFactory internal constructor(
    private val movieId: String,
    private val learningRepo: NetworkLearningRepository,
    private val eventRepo: DurableUserEventRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted, so the cast succeeds only for LearningReviewViewModel
        // requests.
        return LearningReviewViewModel(
            movieId = movieId,
            learningRepo = learningRepo,
            eventRepo = eventRepo,
        ) as T
    }
}
