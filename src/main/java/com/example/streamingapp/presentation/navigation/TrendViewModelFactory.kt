/*
 * Builds the trend explorer view model from the shared analytics repository plus a
 * SavedStateHandle made from the creation extras, so the view model gets restored navigation state
 * along with its data source.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.example.streamingapp.data.recommendation.RemoteTrendAnalyticsRepository
import com.example.streamingapp.presentation.trend.TrendExplorerViewModel

class TrendViewModelFactory(
    private val trendAnalyticsRepo: RemoteTrendAnalyticsRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Every request returns this type whatever modelClass is, so the unchecked cast holds only
        // when TrendExplorerViewModel is asked for.
        return TrendExplorerViewModel(
            trendAnalyticsRepo,
            extras.createSavedStateHandle()
        ) as T
    }
}
