/*
 * Drives the dictionary screen by loading the user's saved learning items and publishing them
 * through a state flow as Loading, Success or Error. Construction starts the first load and
 * records the opening events. Marking an item known writes its status, logs the action, then
 * reloads the whole list so the screen shows the change.
 */
package com.example.streamingapp.presentation.learning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.UserEventRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DictionaryViewModel(
    private val learningRepo: LearningRepository,
    private val eventRepo: UserEventRepository
) : ViewModel() {

    private val _state = MutableStateFlow<DictionaryState>(DictionaryState.Loading)
    val state: StateFlow<DictionaryState> = _state

    /**
     * Loading and event tracking run in separate coroutines, so loading never waits on tracking;
     * the two events are sent in order, opened then screen viewed.
     */
    init {
        load()
        viewModelScope.launch {
            eventRepo.track(UserEvent(type = UserEventType.DICTIONARY_OPENED))
            eventRepo.track(
                UserEvent(
                    type = UserEventType.SCREEN_VIEWED,
                    metadata = mapOf("screen" to "dictionary")
                )
            )
        }
    }

    fun load() {
        viewModelScope.launch {
            // This is reset on every call, so a reload after markAsKnown shows Loading in place of
            // the list until the fetch finishes.
            _state.value = DictionaryState.Loading
            try {
                val items = learningRepo.getUserDictionary()
                _state.value = DictionaryState.Success(items)
            } catch (e: Exception) {
                _state.value = DictionaryState.Error(e.persianUserError("خطا"))
            }
        }
    }

    fun markAsKnown(itemId: String) {
        viewModelScope.launch {
            try {
                learningRepo.updateSavedItemStatus(itemId, LearningStatus.KNOWN)
                eventRepo.track(
                    UserEvent(
                        type = UserEventType.ITEM_MARKED_KNOWN,
                        metadata = mapOf("itemId" to itemId)
                    )
                )
                load()
            } catch (e: Exception) {
                _state.value = DictionaryState.Error(e.persianUserError("خطا"))
            }
        }
    }
}
