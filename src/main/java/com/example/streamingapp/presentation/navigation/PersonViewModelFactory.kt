/*
 * Creates a PersonViewModel backed by the given movie repository for any requested class, so
 * callers must ask for PersonViewModel for the cast to hold.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.details.PersonViewModel

class PersonViewModelFactory(
    private val movieRepo: MovieRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PersonViewModel(movieRepo) as T
    }
}
