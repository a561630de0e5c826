/*
 * Supplies SocialReviewViewModel instances built from the single PeopleDiscoveryRepository it
 * holds.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.SocialReviewViewModel

class SocialReviewViewModelFactory(
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and returns a SocialReviewViewModel for every request, so callers must
     * ask for that type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SocialReviewViewModel(peopleDiscoveryRepo) as T
    }
}
