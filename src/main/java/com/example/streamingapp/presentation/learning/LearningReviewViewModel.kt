/*
 * Runs a short multiple-choice review quiz for one movie after watching. On creation it loads the
 * movie's review items, makes one four-option question per item, and publishes progress through a
 * single state flow that goes from Loading to Empty or Quiz, and then to Finished. The UI calls
 * selectOption and then nextQuestion for each question. nextQuestion scores the answer, reports
 * the event and the answer in the background, and moves to the next question.
 */
package com.example.streamingapp.presentation.learning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.LearningRepository
import com.example.streamingapp.domain.repository.QuizAnswer
import com.example.streamingapp.domain.repository.UserEventRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * correctOptionIndex points into options after shuffling, and item's id is sent as the conceptId
 * when the answer is submitted.
 */
data class QuizQuestion(
    val id: String,
    val textFa: String,
    val options: List<String>,
    val correctOptionIndex: Int,
    val item: LearningItem,
)

class LearningReviewViewModel(
    private val movieId: String,
    private val learningRepo: LearningRepository,
    private val eventRepo: UserEventRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<ReviewState>(ReviewState.Loading)
    val state: StateFlow<ReviewState> = _state

    init {
        load()
        viewModelScope.launch {
            eventRepo.track(
                UserEvent(
                    type = UserEventType.QUIZ_STARTED,
                    movieId = movieId,
                ),
            )
        }
    }

    private fun load() {
        viewModelScope.launch {
            try {
                val items = learningRepo.getPostWatchReview(movieId)
                // An empty result and any exception while loading both lead to Empty.
                if (items.isEmpty()) {
                    _state.value = ReviewState.Empty
                    return@launch
                }

                // Each question id is its list position as a string, so the third item gets "2".
                val questions = items.mapIndexed { idx, learningItem ->
                    buildQuestion(idx.toString(), learningItem)
                }
                _state.value = ReviewState.Quiz(questions)
            } catch (_: Exception) {
                _state.value = ReviewState.Empty
            }
        }
    }

    fun selectOption(optionIndex: Int) {
        val quiz = _state.value as? ReviewState.Quiz ?: return
        // The first choice locks the question, and later taps are ignored until nextQuestion
        // clears the selection.
        if (quiz.selectedOption != null) return // already answered
        _state.value = quiz.copy(selectedOption = optionIndex)
    }

    fun nextQuestion() {
        val quiz = _state.value as? ReviewState.Quiz ?: return
        val current = quiz.questions[quiz.currentIndex]
        // If no option was selected, null never equals an index, so the question counts as wrong.
        val isCorrect = quiz.selectedOption == current.correctOptionIndex
        val newScore = if (isCorrect) quiz.score + 1 else quiz.score

        // The background work uses the captured quiz snapshot, so the state change below cannot
        // change which question gets reported.
        viewModelScope.launch {
            val currentQuestion = quiz.questions[quiz.currentIndex]
            try {
                eventRepo.track(
                    UserEvent(
                        type = UserEventType.QUIZ_ANSWERED,
                        movieId = movieId,
                        metadata = mapOf(
                            "questionId" to currentQuestion.id,
                            "correct" to isCorrect.toString(),
                        ),
                    ),
                )
            } catch (_: Exception) {
            }
            try {
                learningRepo.submitLearningQuizAnswer(
                    QuizAnswer(
                        questionId = currentQuestion.id,
                        selectedOptionId = quiz.selectedOption.toString(),
                        itemId = currentQuestion.item.id,
                    ),
                )
            } catch (_: Exception) {
            }
        }

        // With 3 questions, indexes 0 and 1 move forward, and at index 2 the quiz ends as
        // Finished(newScore, 3).
        if (quiz.currentIndex < quiz.questions.size - 1) {
            _state.value = quiz.copy(
                currentIndex = quiz.currentIndex + 1,
                selectedOption = null,
                score = newScore,
            )
        } else {
            _state.value = ReviewState.Finished(newScore, quiz.questions.size)
        }
    }

    private fun buildQuestion(id: String, item: LearningItem): QuizQuestion {
        val wrongOptions = listOf("اشتباه ۱", "اشتباه ۲", "اشتباه ۳")
        // The correct meaning plus three fixed wrong options are shuffled. indexOf then finds
        // where the correct one landed, so if it ends up second, correctOptionIndex is 1.
        val options = (listOf(item.meaningFa) + wrongOptions.take(3)).shuffled()
        val correctIdx = options.indexOf(item.meaningFa)
        return QuizQuestion(
            id = id,
            textFa = "معنی \"${item.text}\" چیست؟",
            options = options,
            correctOptionIndex = correctIdx,
            item = item,
        )
    }
}
