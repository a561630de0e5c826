/*
 * Runs the app's player flows under Robolectric against a DetailsStub backend, with
 * FakeAndroidKeyStore installed and Main replaced by an unconfined test dispatcher before each
 * test. The stub's token and user id go into a lazily built AuthStore, which backs the one
 * NetworkMovieRepository each test shares, so neither exists until a test first touches them,
 * after setup has run. Paid state is changed on the stub's backend store with markPaidForTests,
 * and tests then read the policy or details again, so the mark must come before the read. After
 * each test the stub is shut down and Main is restored.
 */
package com.example.streamingapp.presentation.player

import android.app.Application
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.media.FakeAndroidKeyStore
import com.example.streamingapp.data.media.MovieBoxPlayerFactory
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.details.DetailsStub
import com.example.streamingapp.presentation.details.awaitState
import com.example.streamingapp.presentation.profile.MembershipAccess
import com.example.streamingapp.presentation.profile.PendingFeatureDestination
import com.example.streamingapp.presentation.screens.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The player job through the app's own code on the shared stub: the access policy the nav host's
 * guard reads (an unpaid user is sent to the plans), the title's streams and the quality choice,
 * progress saved to watch history and read back as the resume point, the next episode, and
 * ExoPlayer built by the app's factory on the chosen stream.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerJobsTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own stub backend,
     * which stop() shuts down.
     */
    private val stub = DetailsStub()
    /**
     * A getter, so each use reads the Robolectric application again.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the store is built at first use inside a test, after main() has installed the
     * keystore; it holds the stub's session from the start.
     */
    private val authStore by lazy { AuthStore(context).also { it.setSession(stub.token, stub.user.id) } }
    private val movies by lazy { NetworkMovieRepository(authStore, context) }

    @Before fun main() {
        FakeAndroidKeyStore.install()
        // Coroutines the view models launch on Main start at once on the calling thread, so their
        // work begins before the call returns.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    /**
     * Blocks the test thread until the policy flow for the stub's token emits a value whose access
     * check has finished; if none comes within 10 seconds, withTimeout throws and the test fails.
     */
    private fun policy(): ChatAccessPolicy = runBlocking {
        withTimeout(10_000) { ChatModule.createAccessPolicy {}.observe(stub.token).first { !it.accessCheckPending } }
    }

    @Test
    fun aNewUserIsUnpaidAndSentToThePlansAndAUserTheTestMarksPaidMayStreamAndDownload() {
        // Records every feature key MembershipAccess hands to onPurchase, and counts calls to the
        // open callback.
        val purchases = mutableListOf<String>()
        var opened = 0
        val unpaid = policy()
        assertFalse(unpaid.canStream)
        assertFalse(unpaid.canDownload)
        // With the unpaid policy, the request goes to onPurchase with the key "player" and the
        // open callback never runs.
        MembershipAccess(unpaid, onPurchase = { purchases += it })
            .requestFeature("player", "پخش", PendingFeatureDestination.PairedWatch) { opened++ }
        assertEquals(listOf("player"), purchases)
        assertEquals(0, opened)

        // Only the backend changes here; policy() builds and observes a new policy, which must now
        // allow streaming and downloading.
        stub.backend.store.markPaidForTests(stub.user.id)
        val paid = policy()
        assertTrue(paid.canStream && paid.canDownload)
        // The paid policy opens the feature at once, and purchases stays at the single entry from
        // the unpaid request.
        MembershipAccess(paid, onPurchase = { purchases += it })
            .requestFeature("player", "پخش", PendingFeatureDestination.PairedWatch) { opened++ }
        assertEquals(1, opened)
        assertEquals(1, purchases.size)
    }

    @Test
    fun theTitlesStreamIsChosenAndProgressGoesToWatchHistoryAsTheResumePoint() {
        stub.backend.store.markPaidForTests(stub.user.id)
        val viewModel = MainViewModel(movies)
        viewModel.selectMovie("t-1")
        // Polls the view model until details for the selected title have loaded; the !! then
        // cannot fail.
        val details = awaitState({ viewModel.state.value }) { it.selectedDetails != null }.selectedDetails!!
        // single() throws unless the stub offers exactly one quality for this title.
        val quality = details.qualities.single()
        assertEquals("480p", quality.quality)
        // With a single quality on offer, Auto mode resolves to that quality's stream URL.
        val stream = choosePlaybackStream(PlaybackQualityMode.Auto, details.qualities, 1_000_000L, details.movie.durationSeconds, details.movie.hlsUrl)
        assertEquals(quality.streamUrl, stream)
        // Fixed mode yields the URL it carries, here the one Auto chose, without needing the other
        // arguments.
        assertEquals(stream, choosePlaybackStream(PlaybackQualityMode.Fixed(stream), details.qualities, 0L, 0, ""))

        // Saves 95 seconds of progress, then waits until the repository's history holds the title,
        // so the second view model's first load already sees it.
        viewModel.saveProgress("t-1", 95)
        awaitState({ runBlocking { movies.getHistory() } }) { list -> list.any { it.id == "t-1" } }
        // A new MainViewModel loads history from the backend, so the value is read back from the
        // server rather than from the saving view model's state.
        val history = MainViewModel(movies)
        val item = awaitState({ history.state.value.history }) { list -> list.any { it.id == "t-1" } }.first { it.id == "t-1" }
        assertEquals(95, item.progressSeconds)
        // 95 seconds times 1000 gives 95_000 ms, and a title that is not completed resumes at that
        // point.
        assertEquals(95_000L, resumePositionMs(item.progressSeconds * 1000L, completed = false))
        // PlaybackResumeInitializer, given 0 and the saved 95_000 ms, hands back 95_000 as the
        // start position.
        assertEquals(95_000L, PlaybackResumeInitializer().consume(0L, item.progressSeconds * 1000L))

        // updateVideoTime lands on the stub's interaction record for the title, under "videoTime"
        // with currentTimeMs set to the value sent.
        runBlocking { movies.updateVideoTime("t-1", 95_000L, 95_000L) }
        assertEquals(95_000L, (stub.interaction("t-1")["videoTime"] as Map<*, *>)["currentTimeMs"])
    }

    @Test
    fun anEpisodeHasItsOwnStreamAndNamesTheNextAndPreviousOnes() {
        // The first episode of the first season of t-9, read straight from the repository; the !!
        // and first() calls fail if the stub has none.
        val firstEpisode = runBlocking { movies.getMovieDetails("t-9") }!!.seasons.first().episodes.first()
        val viewModel = MainViewModel(movies)
        viewModel.selectMovie(firstEpisode.id)
        // Waits for details whose id matches this episode, so a state still holding an earlier
        // selection is not taken.
        val episode = awaitState({ viewModel.state.value.selectedDetails }) { it?.movie?.id == firstEpisode.id }!!
        val next = episode.movie.nextEpisodeId!!
        assertTrue(next != firstEpisode.id)
        viewModel.selectMovie(next)
        // Selecting the next episode and waiting for its details shows its previousEpisodeId
        // pointing back at the first one.
        assertEquals(firstEpisode.id, awaitState({ viewModel.state.value.selectedDetails }) { it?.movie?.id == next }!!.movie.previousEpisodeId)

        assertEquals("480p", episode.qualities.single().quality)
    }

    /**
     * The app's player routes every stream through MbxDataSource, whose scheme is one of the blank
     * strings the code hides: the cache authorization refuses every stream (403) before a byte or
     * an entitlement is asked for (see README).
     */
    @Test
    fun thePlayerTheAppBuildsRefusesTheStreamBecauseItsSchemeIsHidden() {
        // The user is marked paid and the title's single quality gives the stream URL the player
        // is pointed at.
        stub.backend.store.markPaidForTests(stub.user.id)
        val stream = runBlocking { movies.getTitleDetails("t-1") }!!.qualities.single().streamUrl
        // The player comes from the app's own factory, so the refusal asserted below comes from
        // its data-source setup.
        val player = MovieBoxPlayerFactory.create(context)
        try {
            // The first failed load is reported at once; the app's retry policy may retry it
            // before the player gives up.
            val loadErrors = java.util.concurrent.CopyOnWriteArrayList<java.io.IOException>()
            // Each IOException reported for a failed load is added to loadErrors.
            player.addAnalyticsListener(object : AnalyticsListener {
                override fun onLoadError(
                    eventTime: AnalyticsListener.EventTime,
                    loadEventInfo: LoadEventInfo,
                    mediaLoadData: MediaLoadData,
                    error: java.io.IOException,
                    wasCanceled: Boolean,
                ) { loadErrors += error }
            })
            player.setMediaItem(MediaItem.fromUri(stream))
            // Speed is set before prepare and checked after the loop, to show the player keeps it
            // through the failed load.
            player.setPlaybackSpeed(1.5f)
            player.prepare()
            val deadline = System.currentTimeMillis() + 20_000
            // Loops until a load error is seen, the player reports an error, or 20 seconds pass;
            // each pass idles the main looper to deliver queued player events, then sleeps 20 ms
            // so the loading side can make progress.
            while (loadErrors.isEmpty() && player.playerError == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(1.5f, player.playbackParameters.speed)
            // Collects the message of every collected error and of each cause in its chain, so the
            // 403 text is found even when it is wrapped in another exception.
            val messages = (loadErrors + listOfNotNull(player.playerError)).flatMap { error ->
                generateSequence(error as Throwable) { it.cause }.mapNotNull { it.message }.toList()
            }
            // The whole message list is the failure text, so a failed check shows what was
            // reported instead.
            assertTrue(messages.toString(), messages.any { "Protected media authorization failed (403)" in it })
        } finally {
            // Released in finally, so the player's threads and resources go away even when an
            // assertion fails.
            player.release()
        }
    }
}
