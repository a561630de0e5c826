/*
 * Supplies WatchHistoryViewModel instances built from the given movie repository to a
 * ViewModelProvider.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.profile.WatchHistoryViewModel

class WatchHistoryViewModelFactory(
    private val movieRepo: MovieRepository,
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a WatchHistoryViewModel; the unchecked cast holds only
     * when that class is the one requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return (WatchHistoryViewModel(movieRepo) as T)
    }
}
