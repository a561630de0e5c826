/*
 * Gives ViewModelProvider MainViewModel instances built from the movie repository and the optional
 * search store and event repository. The last two are null unless they are supplied.
 */
package com.example.streamingapp.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.data.auth.SearchStore
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.UserEventRepository

class MainViewModelFactory(
    private val repository: MovieRepository,
    private val searchStore: SearchStore? = null,
    private val eventRepository: UserEventRepository? = null,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because a MainViewModel is returned whatever modelClass asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MainViewModel(repository, searchStore, eventRepository) as T
}
