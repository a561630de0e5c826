/*
 * Tests the profile view models ProfileEditViewModel, WatchHistoryViewModel and
 * CinematicTasteViewModel against a ProfileStub, with Main set to Dispatchers.Unconfined and a new
 * NetworkMovieRepository on the stub's streaming client before each test. Each view model loads on
 * creation, so tests wait for that first load with eventually before acting. Results are then
 * compared with the stub's user record or backend store.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.repository.NetworkMovieRepository
import android.net.Uri
import java.io.ByteArrayInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileAccountTest {
    private lateinit var stub: ProfileStub
    private lateinit var movies: NetworkMovieRepository

    @Before fun start() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        stub = ProfileStub()
        movies = NetworkMovieRepository(stub.streaming)
    }
    @After fun stop() { stub.shutdown(); Dispatchers.resetMain() }

    @Test
    fun editRefusesAnInvalidUsernameAndSavesAValidProfile() {
        val viewModel = ProfileEditViewModel(movies)
        eventually({ viewModel.state.value }) { it.profile != null }
        // The refused save sets an error at once and leaves the stub user's username unset.
        viewModel.updateField { it.copy(username = "ab") }
        viewModel.save()
        assertNotNull(viewModel.state.value.error)
        assertNull(stub.user.username)

        // Name and username are changed together; after a successful save both appear on the stub
        // user.
        viewModel.updateField { it.copy(name = "Sara Karimi", username = "sara_k1") }
        viewModel.save()
        assertTrue(eventually({ viewModel.state.value }) { it.saveSuccess }.saveSuccess)
        assertEquals("Sara Karimi", stub.user.name)
        assertEquals("sara_k1", stub.user.username)
    }

    @Test
    fun watchHistoryListsFiltersAndDeletesAndTheTasteFollowsIt() {
        // Only titles without seasons are used, the first three of them.
        val titles = stub.backend.store.catalog.titles.filter { it.seasons == null }.take(3)
        // Progress is saved in order at 60, 120 and 180 seconds.
        runBlocking { titles.forEachIndexed { i, t -> movies.saveHistory(t.id, 60 * (i + 1)) } }

        val history = WatchHistoryViewModel(movies)
        val listed = eventually({ history.state.value }) { it.all.size == 3 }
        // The history lists the last saved title first, the reverse of the save order.
        assertEquals(titles.map { it.id }.reversed(), listed.all.map { it.movieId })
        history.setFilter(HistoryFilter.SERIES)
        // None of the saved titles has seasons, and the SERIES filter leaves the list empty.
        assertTrue(history.state.value.filtered.isEmpty())
        history.setFilter(HistoryFilter.ALL)
        // Deletes the first listed, most recent, entry; both the view model and the backend must
        // then hold two.
        history.delete(listed.all.first().id)
        assertEquals(2, eventually({ history.state.value }) { it.all.size == 2 }.all.size)
        assertEquals(2, runBlocking { movies.getWatchHistory() }.size)

        val taste = CinematicTasteViewModel(movies)
        // The cast fails the test if loading ends in any state other than Content.
        val profile = (eventually({ taste.state.value }) { it !is CinematicTasteState.Loading } as CinematicTasteState.Content).profile
        assertTrue(profile.isReady.not())
        // Marks the first title saved directly in the backend and adds a fourth non-series title
        // at 30 seconds, then reloads and waits for the profile to report ready.
        stub.backend.store.interaction(stub.user.id, titles.first().id)["saved"] = true
        runBlocking { movies.saveHistory(stub.backend.store.catalog.titles.filter { it.seasons == null }[3].id, 30) }
        taste.load()
        val ready = (eventually({ taste.state.value }) { (it as? CinematicTasteState.Content)?.profile?.isReady == true } as CinematicTasteState.Content).profile
        assertTrue(ready.favoriteGenres.isNotEmpty())
    }

    @Test
    fun avatarUploadRefusesAnEmptyImageAndStoresAPickedOne() {
        // A preset is set first, so the successful upload can be seen to clear it.
        stub.user.avatarPreset = "preset_avatar_02"
        val viewModel = ProfileEditViewModel(NetworkMovieRepository(stub.authStore, stub.context))
        eventually({ viewModel.state.value }) { it.profile != null }
        // Robolectric's content resolver serves the streams registered below for their URIs, as if
        // a gallery had picked them.
        val resolver = shadowOf(stub.context.contentResolver)
        val empty = Uri.parse("content://gallery.example/picked/empty")
        // A zero-byte image must set an error and leave no avatar bytes on the stub user.
        resolver.registerInputStream(empty, ByteArrayInputStream(ByteArray(0)))
        viewModel.uploadAvatar(empty.toString())
        assertNotNull(eventually({ viewModel.state.value }) { it.error != null }.error)
        assertNull(stub.user.avatarBytes)

        // The catalog's poster PNG serves as a readable image for the upload.
        val image = stub.backend.store.catalog.posterPng("avatar")
        val picked = Uri.parse("content://gallery.example/picked/1")
        resolver.registerInputStream(picked, ByteArrayInputStream(image))
        viewModel.uploadAvatar(picked.toString())
        val saved = eventually({ viewModel.state.value }) { it.saveSuccess }
        // The profile's avatar URL matches the stub user's, the preset is cleared, and the stored
        // bytes equal those picked.
        assertEquals(stub.user.avatarUrl, saved.profile?.avatarUrl)
        assertNull(saved.profile?.avatarPreset)
        assertArrayEquals(image, stub.user.avatarBytes)
    }
}
