/*
 * Supplies MoviePickerViewModel instances to a ViewModelProvider, building each one from the
 * recommendation and event repositories held by the factory.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.recommendation.MoviePickerViewModel

    class MoviePickerViewModelFactory(
        private val recommendationRepo: RemoteRecommendationRepository,
        private val eventRepo: DurableUserEventRepository,
    ) : ViewModelProvider.Factory {
        /**
         * Whatever modelClass is requested, a MoviePickerViewModel is returned and cast to T, so
         * the factory may only be used to request that type.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MoviePickerViewModel(recommendationRepo, eventRepo) as T
    }
