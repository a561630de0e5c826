/*
 * Builds a ProfileEditViewModel from a MovieRepository for the profile-edit route. create ignores
 * the requested class and always returns a ProfileEditViewModel, so the factory must be used only
 * for that type.
 */
package com.example.streamingapp.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.profile.ProfileEditViewModel

class ProfileEditViewModelFactory(
    private val movieRepo: MovieRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfileEditViewModel(movieRepo) as T
}
