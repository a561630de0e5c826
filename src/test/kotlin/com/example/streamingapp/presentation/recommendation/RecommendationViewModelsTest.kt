/*
 * Runs the smart-playlist, playlist-detail and movie-picker view models against a DiscoveryStub,
 * through RemoteRecommendationRepository and the stub's event sink. JUnit creates a new instance
 * for each test, so each test gets its own stub and repository, shut down in stop after Main is
 * reset. Event assertions read the JSON events the backend stored for the user. awaitValue hands
 * back the non-null result of its block.
 */
package com.example.streamingapp.presentation.recommendation

import com.example.streamingapp.data.recommendation.PreparedRecommendationApi
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.domain.model.RejectReason
import com.example.streamingapp.presentation.discovery.DiscoveryStub
import com.example.streamingapp.presentation.discovery.awaitValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.data

@RunWith(RobolectricTestRunner::class)
class RecommendationViewModelsTest {
    private val stub = DiscoveryStub()
    private val repository = RemoteRecommendationRepository(stub.api<PreparedRecommendationApi>())

    @Before fun main() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun stop() {
        Dispatchers.resetMain()
        stub.shutdown()
    }

    @Test
    fun smartPlaylistsAndAPlaylistsDetail() {
        val list = SmartPlaylistsViewModel(repository, stub.events)
        val playlists = awaitValue { (list.state.value as? PlaylistsState.Success)?.playlists }
        assertTrue(playlists.isNotEmpty())
        list.trackOpen(playlists.first().id)

        val detail = SmartPlaylistDetailViewModel(playlists.first().id, repository, stub.events)
        val playlist = awaitValue { (detail.state.value as? PlaylistDetailState.Success)?.playlist }
        assertEquals(playlists.first().id, playlist.id)
        assertTrue(playlist.items.isNotEmpty())
        // Waits until two or more events are stored for the user, then requires one of them to be
        // a screen view.
        val sent = awaitValue { stub.backend.store.data.events[stub.user.id]?.takeIf { it.size >= 2 } }
        assertTrue(sent.any { it.get("type").asString == "screen_viewed" })

        // The first item is rejected, and the dislike event must name it under titlePublicUid.
        val rejected = playlist.items.first().movie.id
        detail.onReject(rejected, RejectReason.ALREADY_SEEN)
        awaitValue {
            stub.backend.store.data.events[stub.user.id]?.firstOrNull {
                it.get("type").asString == "recommendation_dislike" && it.get("titlePublicUid")?.asString == rejected
            }
        }
    }

    @Test
    fun anUnknownPlaylistShowsNotFound() {
        val detail = SmartPlaylistDetailViewModel("no-such-playlist", repository, stub.events)
        // An id the stub doesn't know ends in the Error state.
        awaitValue { detail.state.value as? PlaylistDetailState.Error }
    }

    @Test
    fun moviePickerAnswersLeadToResults() {
        val picker = MoviePickerViewModel(repository, stub.events)
        val questions = awaitValue { picker.state.value as? PickerState.Questions }
        assertEquals("type", questions.questions.first().id)
        picker.selectAnswer("type", "series", allowMultiple = false)
        picker.nextStep()
        // Multi-select answers toggle. Family and comedy are added, then the second comedy tap
        // removes it, leaving only g-family.
        picker.selectAnswer("genre", "g-family", allowMultiple = true)
        picker.selectAnswer("genre", "g-comedy", allowMultiple = true)
        picker.selectAnswer("genre", "g-comedy", allowMultiple = true)
        assertEquals(mapOf("type" to listOf("series"), "genre" to listOf("g-family")), (picker.state.value as PickerState.Questions).answers)
        picker.nextStep()
        val results = awaitValue { (picker.state.value as? PickerState.Results)?.items }
        // The expected results are every catalog series in g-family. They are compared as sets, so
        // order doesn't matter.
        val familySeries = stub.backend.store.catalog.titles.filter { it.type == "series" && "g-family" in it.genres }.map { it.id }.toSet()
        assertEquals(familySeries, results.map { it.movie.id }.toSet())
    }
}
