/*
 * Supplies SubscriptionViewModel instances built on one shared NetworkSubscriptionRepository.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.presentation.profile.SubscriptionViewModel

class SubscriptionViewModelFactory(private val subscriptionRepo: NetworkSubscriptionRepository) :
    ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so the unchecked cast holds only when callers request
     * SubscriptionViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SubscriptionViewModel(subscriptionRepo) as T
}
