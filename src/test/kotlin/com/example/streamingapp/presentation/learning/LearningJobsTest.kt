/*
 * Covers the learning features against a DetailsStub: saving a subtitle word to the dictionary and
 * marking it known, the progress stats, the review quiz, and clip replay. The learning repository
 * is built lazily on an AuthStore whose session is set to the stub's token and user, and on an API
 * that reads the same token. Main is an UnconfinedTestDispatcher during each test. awaitState
 * polls a getter until its predicate holds and returns that value. Server-side effects are checked
 * in the stub store's dictionary and events.
 */
package com.example.streamingapp.presentation.learning

import android.app.Application
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.UserSavedLearningItem
import com.example.streamingapp.presentation.details.DetailsStub
import com.example.streamingapp.presentation.details.awaitState
import com.example.streamingapp.presentation.profile.LearningProgressViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.media3.ui.PlayerView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubs.backend.data

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LearningJobsTest {
    private val stub = DetailsStub()
    /**
     * The stub is created with the test instance, and the repository is built only on its first
     * use inside a test.
     */
    private val learning by lazy {
        NetworkLearningRepository(
            AuthStore(RuntimeEnvironment.getApplication()).also { it.setSession(stub.token, stub.user.id) },
            NetworkModule.createApi(tokenProvider = { stub.token }),
        )
    }

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    @Test
    fun aSavedWordIsListedInTheDictionaryAndMarkedKnown(): Unit = runBlocking {
        // Takes the first subtitle line of t-1 that has learning items, and saves that line's
        // first item with status NEW.
        val line = learning.getLearningSubtitles("t-1").first { it.learningItems.isNotEmpty() }
        learning.saveLearningItem(
            UserSavedLearningItem("saved_1", line.learningItems.first(), "t-1", "Title", line.enText, line.startMs, line.endMs, LearningStatus.NEW),
        )
        val dictionary = DictionaryViewModel(learning, stub.events)
        // The dictionary must list exactly one item, the word just saved.
        val saved = (awaitState({ dictionary.state.value }) { it is DictionaryState.Success } as DictionaryState.Success).items.single()
        assertEquals(line.learningItems.first().text, saved.learningItem.text)

        dictionary.markAsKnown(saved.id)
        val known = awaitState({ dictionary.state.value }) { state ->
            state is DictionaryState.Success && state.items.single().status == LearningStatus.KNOWN
        }
        assertTrue(known is DictionaryState.Success)

        // The learning progress counts the saved word, now known, among this week's new words.
        val progress = LearningProgressViewModel(learning)
        // totalWords, knownWords and the sum of the last seven days' new words are each 1: one
        // word, saved now and marked known.
        val stats = awaitState({ progress.state.value }) { it.stats != null }.stats!!
        assertEquals(1, stats.totalWords)
        assertEquals(1, stats.knownWords)
        assertEquals(1, stats.last7DaysNewWords.sum())

        // A word removed on the server meanwhile can't be marked; the dictionary shows the error.
        stub.backend.store.data.dictionary.getValue(stub.user.id).clear()
        dictionary.markAsKnown(saved.id)
        awaitState<DictionaryState>({ dictionary.state.value }) { it is DictionaryState.Error }
    }

    @Test
    fun theReviewQuizScoresTheRightAnswersAndFinishes() {
        val review = LearningReviewViewModel("t-1", learning, stub.events)
        var quiz = awaitState({ review.state.value }) { it is ReviewState.Quiz } as ReviewState.Quiz
        val total = quiz.questions.size
        // The quiz must have between 1 and 3 questions.
        assertTrue(total in 1..3)
        repeat(total) { index ->
            quiz = review.state.value as ReviewState.Quiz
            val question = quiz.questions[quiz.currentIndex]
            // The first question is answered wrongly, the others rightly.
            review.selectOption(if (index == 0) (question.correctOptionIndex + 1) % question.options.size else question.correctOptionIndex)
            review.nextQuestion()
        }
        // One wrong answer out of total gives Finished(total - 1, total), for example Finished(2,
        // 3) for three questions.
        assertEquals(ReviewState.Finished(total - 1, total), review.state.value)
    }

    @Test
    fun aClipIsReplayedFromItsStartToItsEndAndTheReplayIsRecorded() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The clip runs from 12,000 ms to 15,500 ms of t-1's stream on the stub.
            ClipReplayScreen("t-1", 12_000L, 15_500L, "${stub.backend.baseUrl}clips/t-1.m3u8", stub.events) {}
        }
        // Depth-first search of the view hierarchy for the first PlayerView, or null when there is
        // none.
        fun playerView(view: View): PlayerView? = view as? PlayerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { playerView(group.getChildAt(it)) } }
        // Each poll idles the main looper first so that composition and player setup advance. The
        // media item's clipping configuration must carry the start and end passed in.
        val clip = awaitState({ ShadowLooper.idleMainLooper(); playerView(activity.window.decorView)?.player?.currentMediaItem }) { it != null }!!
        assertEquals(12_000L, clip.clippingConfiguration.startPositionMs)
        assertEquals(15_500L, clip.clippingConfiguration.endPositionMs)
        // The replay must record exactly one clip_replayed event for the user, and that event must
        // name t-1.
        val replayed = awaitState({ ShadowLooper.idleMainLooper(); stub.backend.store.data.events[stub.user.id].orEmpty() }) { events ->
            events.any { it.get("type").asString == "clip_replayed" }
        }.single { it.get("type").asString == "clip_replayed" }
        assertEquals("t-1", replayed.get("titlePublicUid").asString)
    }
}
