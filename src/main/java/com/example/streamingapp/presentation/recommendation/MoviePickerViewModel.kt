/*
 * Runs a step-by-step movie picker. It loads questions, records the chosen options for each
 * question, moves between steps and finally requests recommendations for the collected answers.
 * Everything the screen shows comes from one PickerState StateFlow, and each user action only
 * works while that state is Questions. Calls made during loading, calculating, results or error
 * are ignored. Each answer change is also kept in selectedAnswers and reported as selected or
 * deselected events tagged with the current session id, which restart replaces.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.RecommendationRepository
import com.example.streamingapp.domain.repository.UserEventRepository
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MoviePickerViewModel(
    private val recommendationRepo: RecommendationRepository,
    private val eventRepo: UserEventRepository
) : ViewModel() {

    private val _state = MutableStateFlow<PickerState>(PickerState.Loading)
    val state: StateFlow<PickerState> = _state
    /**
     * Tags every answer event so they can be grouped per picker run; restart swaps in a fresh id.
     */
    private var pickerSessionId: String = "picker_${UUID.randomUUID()}"
    /**
     * Mirrors the answers outside the state, so restart can still report them after the state has
     * been replaced by Loading.
     */
    private var selectedAnswers: Map<String, List<String>> = emptyMap()
    private var pickerJob: Job? = null

    init {
        loadQuestions()
        viewModelScope.launch {
            eventRepo.track(UserEvent(type = UserEventType.MOOD_PICKER_USED))
        }
    }

    private fun loadQuestions() {
        pickerJob = viewModelScope.launch {
            try {
                val questions = recommendationRepo.getMoviePickerQuestions()
                // An empty list becomes an Error, so the Questions state never holds zero
                // questions.
                if (questions.isEmpty()) _state.value = PickerState.Error("پرسشی برای انتخاب فیلم در دسترس نیست")
                else _state.value = PickerState.Questions(questions, 0, emptyMap())
            } catch (ex: CancellationException) { throw ex
            } catch (ex: Exception) { _state.value = PickerState.Error(ex.persianUserError("خطا")) }
        }
    }

    fun selectAnswer(questionId: String, optionId: String, allowMultiple: Boolean) {
        val q = _state.value as? PickerState.Questions ?: return
        val question = q.questions.firstOrNull { it.id == questionId } ?: return
        // Ids that don't match a known question or option are dropped silently.
        if (question.options.none { it.id == optionId }) return
        val current = q.answers[questionId].orEmpty()
        // With allowMultiple and current [a, b], picking b gives [a] and picking c gives [a, b,
        // c]; in single mode, picking c gives [c].
        val updated = if (allowMultiple) if (current.contains(optionId)) current - optionId else current + optionId else listOf(optionId)
        // Re-picking the same option in single mode yields an equal list, so nothing is stored or
        // tracked.
        if (updated == current) return
        val newMap = q.answers + (questionId to updated)
        selectedAnswers = newMap
        _state.value = q.copy(answers = newMap)
        // Diffing old against new sends false for each removed option and true for each added one,
        // so switching a to c in single mode reports a false, then c true.
        viewModelScope.launch {
            (current - updated).forEach { trackAnswer(questionId, it, false) }
            (updated - current).forEach { trackAnswer(questionId, it, true) }
        }
    }

    private suspend fun trackAnswer(questionId: String, optionId: String, selected: Boolean) {
        eventRepo.track(UserEvent(UserEventType.MOOD_ANSWER_SELECTED, metadata = mapOf("questionId" to questionId, "optionId" to optionId, "pickerSessionId" to pickerSessionId, "selected" to selected.toString())))
    }

    fun nextStep() {
        val q = _state.value as? PickerState.Questions ?: return
        // The last step never advances past the end; finishing it submits the answers instead.
        if (q.currentStep < q.questions.size - 1) _state.value = q.copy(currentStep = q.currentStep + 1)
        else getRecommendations(q.answers)
    }
    fun skipStep() { val q = _state.value as? PickerState.Questions ?: return; if (q.currentStep < q.questions.lastIndex) _state.value = q.copy(currentStep = q.currentStep + 1) else getRecommendations(q.answers) }
    fun prevStep() { val q = _state.value as? PickerState.Questions ?: return; if (q.currentStep > 0) _state.value = q.copy(currentStep = q.currentStep - 1) }
    /**
     * Calculating is set inside the coroutine right before the request, and any failure becomes an
     * Error with a fixed fallback message.
     */
    private fun getRecommendations(answers: Map<String, List<String>>) { pickerJob = viewModelScope.launch { _state.value = PickerState.Calculating; try { _state.value = PickerState.Results(recommendationRepo.getMoviePickerRecommendations(answers)) } catch (ex: CancellationException) { throw ex } catch (ex: Exception) { _state.value = PickerState.Error(ex.persianUserError("خطا")) } } }
    // Reports every previous answer as deselected under the old session before starting a new one
    fun restart() { pickerJob?.cancel(); _state.value = PickerState.Loading; val oldSession = pickerSessionId; val oldAnswers = selectedAnswers; selectedAnswers = emptyMap(); if (oldAnswers.isNotEmpty()) viewModelScope.launch { oldAnswers.forEach { (q, opts) -> opts.forEach { eventRepo.track(UserEvent(UserEventType.MOOD_ANSWER_SELECTED, metadata = mapOf("questionId" to q, "optionId" to it, "pickerSessionId" to oldSession, "selected" to "false"))) } } }; pickerSessionId = "picker_${UUID.randomUUID()}"; loadQuestions() }
}
