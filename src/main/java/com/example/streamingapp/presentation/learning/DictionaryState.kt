/*
 * Represents the dictionary screen as loading, a loaded list of saved learning items, or an error
 * message.
 */
package com.example.streamingapp.presentation.learning

import com.example.streamingapp.domain.model.UserSavedLearningItem

sealed class DictionaryState {
    data object Loading : DictionaryState()
    data class Success(val items: List<UserSavedLearningItem>) : DictionaryState()
    data class Error(val message: String) : DictionaryState()
}
