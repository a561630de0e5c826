/*
 * Supplies a PublicPlaylistViewModel built from the people discovery and movie repositories,
 * passed in that order.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.details.PublicPlaylistViewModel

class PublicPlaylistViewModelFactory(
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val movieRepo: MovieRepository
) : ViewModelProvider.Factory {
    /**
     * The requested class is not checked, so the cast holds only when the caller asks for
     * PublicPlaylistViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PublicPlaylistViewModel(peopleDiscoveryRepo, movieRepo) as T
    }
}
