/*
 * Models fetching a cinematic taste profile as one of three states: loading, loaded content, or an
 * error message.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.CinematicTasteProfile

sealed interface CinematicTasteState {
    data object Loading : CinematicTasteState
    data class Content(val profile: CinematicTasteProfile) : CinematicTasteState
    data class Error(val message: String) : CinematicTasteState
}
