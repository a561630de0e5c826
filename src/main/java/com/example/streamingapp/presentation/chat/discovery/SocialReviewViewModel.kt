/*
 * Loads one review and its public likers from the repository and publishes the outcome as a single
 * immutable state that the screen observes.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SocialReviewViewModel(
    private val repository: PeopleDiscoveryRepository,
) : ViewModel() {
    private val mutableState = MutableStateFlow(SocialReviewUiState())
    val state: StateFlow<SocialReviewUiState> = mutableState.asStateFlow()

    fun load(reviewUid: String) {
        viewModelScope.launch {
            // Any previously loaded review stays visible while loading, and the last error is
            // cleared.
            mutableState.update { it.copy(loading = true, error = null) }
            // The review and likers are fetched one after the other. A failure in either discards
            // both, and the state is replaced as a whole rather than merged.
            runCatching {
                val review = repository.getReview(reviewUid)
                val likers = repository.getReviewLikers(reviewUid)
                review to likers
            }.onSuccess { (review, likers) ->
                mutableState.value = SocialReviewUiState(loading = false, review = review, publicLikers = likers)
            }.onFailure { error ->
                mutableState.value = SocialReviewUiState(
                    loading = false,
                    error = error.persianUserError("نقد در دسترس نیست؛ دوباره تلاش کنید."),
                )
            }
        }
    }
}
