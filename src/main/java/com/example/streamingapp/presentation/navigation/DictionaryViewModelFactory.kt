/*
 * Builds a DictionaryViewModel from the two repositories it was given, so that viewModel in the
 * navigation entry can create one with its dependencies.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.presentation.learning.DictionaryViewModel

class DictionaryViewModelFactory internal constructor(
    private val learningRepo: NetworkLearningRepository,
    private val eventRepo: DurableUserEventRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never read, so the unchecked cast holds only when a DictionaryViewModel is
        // requested.
        return DictionaryViewModel(learningRepo = learningRepo, eventRepo = eventRepo) as T
    }
}
