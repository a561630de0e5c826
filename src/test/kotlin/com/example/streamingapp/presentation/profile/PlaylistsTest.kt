package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.domain.model.UserPlaylistDraft
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.profileArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaylistsTest {
    private val stub = ProfileStub()

    @After fun stop() = stub.shutdown()

    @Test
    fun playlistsAreCreatedFilledEditedPostedToAndDeleted() = runBlocking {
        val movies = NetworkMovieRepository(stub.streaming)
        val (first, second) = stub.backend.store.catalog.titles.take(2)
        val id = movies.createPlaylist(UserPlaylistDraft("عصر جمعه"))
        movies.addToPlaylist(id, first.id)
        movies.addToPlaylist(id, second.id, "  دیدنی ")
        movies.updatePlaylist(id, UserPlaylistDraft("عصر جمعه", visibility = "PUBLIC", description = "برای خانواده"))
        movies.addPlaylistCreatorPost(id, "دو فیلم برای شروع")

        val listed = movies.getPlaylists(first.id).single()
        assertEquals("عصر جمعه", listed.name)
        assertEquals(2, listed.itemCount)
        assertEquals("PUBLIC", listed.visibility)
        assertTrue(listed.containsTitle)
        val stored = stub.backend.store.profileArea.playlists.single()
        assertEquals("دیدنی", stored.items[second.id])
        assertEquals(1, stored.creatorPosts.size)

        movies.removeFromPlaylist(id, first.id)
        assertEquals(1, movies.getPlaylists(null).single().itemCount)
        movies.deletePlaylist(id)
        assertTrue(movies.getPlaylists(null).isEmpty())
    }
}
