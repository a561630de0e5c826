/*
 * Builds a CinematicTasteViewModel from a MovieRepository. create ignores the requested class and
 * always returns a CinematicTasteViewModel, so the factory must be used only for that type.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.profile.CinematicTasteViewModel

class CinematicTasteViewModelFactory(
    private val movieRepo: MovieRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CinematicTasteViewModel(movieRepo) as T
}
