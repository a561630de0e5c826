/*
 * Drives MainViewModel's playlist calls against a ProfileStub backend, with Main set to
 * Dispatchers.Unconfined. Each saving call reports success through a callback; the test collects
 * those booleans in a CopyOnWriteArrayList, polls with eventually, then checks the backend store's
 * record directly. Deletion is confirmed first on the backend, then in the view model's list,
 * which takes repeated reloads.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.presentation.screens.MainViewModel
import java.util.concurrent.CopyOnWriteArrayList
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
import org.robolectric.annotation.Config
import stubs.backend.profileArea

/** The Playlists route's job, through the MainViewModel calls PlaylistsScreen makes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaylistsTest {
    private lateinit var stub: ProfileStub

    @Before fun start() { Dispatchers.setMain(Dispatchers.Unconfined); stub = ProfileStub() }
    @After fun stop() { stub.shutdown(); Dispatchers.resetMain() }

    @Test
    fun playlistsAreCreatedEditedPostedToAndDeleted() {
        // This repository is built from the auth store and context rather than the stub's
        // streaming client.
        val main = MainViewModel(NetworkMovieRepository(stub.authStore, stub.context))
        val saved = CopyOnWriteArrayList<Boolean>()
        // Without an id the draft creates a new playlist; its id is taken from the loaded list.
        main.savePlaylist(UserPlaylistDraft("عصر جمعه")) { saved += it }
        val created = eventually({ main.state.value.playlists }) { it.isNotEmpty() }.single()
        // Passing the created id makes this an edit of that playlist instead of a second one.
        main.savePlaylist(UserPlaylistDraft("عصر جمعه", visibility = "PUBLIC", description = "برای خانواده"), created.id) { saved += it }
        // The body has spaces around it; the stored post is checked below without them.
        main.addPlaylistCreatorPost(created.id, "  دو فیلم برای شروع ") { saved += it }
        // All three callbacks must arrive, and each must report success.
        assertEquals(listOf(true, true, true), eventually({ saved.toList() }) { it.size == 3 })

        val stored = stub.backend.store.profileArea.playlists.single { it.id == created.id }
        assertEquals("برای خانواده", stored.description)
        assertEquals("دو فیلم برای شروع", stored.creatorPosts.single()["body"])
        // A reload with null must show the edited visibility.
        main.loadPlaylists(null)
        assertEquals("PUBLIC", eventually({ main.state.value.playlists.single() }) { it.visibility == "PUBLIC" }.visibility)

        main.deletePlaylist(created.id)
        // The delete must first reach the backend before the view model's list is checked.
        assertTrue(eventually({ stub.backend.store.profileArea.playlists.none { it.id == created.id } }) { it })
        // Reloads still in flight from the saves may land after a later one and bring the list back, so
        // reload until the last to land was sent after the delete; it holds what the backend has.
        assertTrue(eventually({ main.loadPlaylists(null); Thread.sleep(200); main.state.value.playlists }) { it.isEmpty() }.isEmpty())
    }
}
