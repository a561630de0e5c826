/*
 * Drives PublicPlaylistViewModel for two ProfileStub users, an owner and a viewer, with Main set
 * to Dispatchers.Unconfined so the view models' coroutines start at once. Playlists are made
 * through the owner's NetworkMovieRepository or seeded in the backend store, then loaded by a view
 * model built for one user through collection. Results are read by polling its state with
 * eventually, and the backend's playlist record is read directly to check what the server kept.
 * The first test covers a viewer's engagement and the owner-only edits; the second matches the
 * save toggle against the saved list the editorial repository reads.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.UserPlaylistDraft
import com.example.streamingapp.presentation.details.PublicPlaylistViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.profileArea
import stubs.backend.social

/** The Collection route's job: a public playlist seen by another user and by its owner. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollectionTest {
    /**
     * Rebuilt before each test in start(), so no state carries between tests.
     */
    private lateinit var owner: ProfileStub
    private lateinit var viewer: ProfileStub

    @Before fun start() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        owner = ProfileStub("Owner")
        viewer = ProfileStub("Viewer")
    }
    @After fun stop() = Dispatchers.resetMain()

    // As CollectionRouteContent builds it.
    private fun collection(stub: ProfileStub) = PublicPlaylistViewModel(
        RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { stub.token })),
        NetworkMovieRepository(stub.streaming),
    )

    @Test
    fun aPublicPlaylistIsRatedReactedSavedCommentedPostedToAndTrimmedByItsOwnerAlone() {
        // Destructuring throws if the catalog has fewer than two titles.
        val (first, second) = owner.backend.store.catalog.titles.take(2)
        val id = runBlocking {
            // Each call builds a new repository for the owner; the block yields the playlist id
            // after both titles are added.
            NetworkMovieRepository(owner.streaming).createPlaylist(UserPlaylistDraft("شب‌های کلاسیک", visibility = "PUBLIC")).also {
                NetworkMovieRepository(owner.streaming).addToPlaylist(it, first.id)
                NetworkMovieRepository(owner.streaming).addToPlaylist(it, second.id)
            }
        }
        // The backend's record for the playlist; its views and items are read again later as the
        // server changes them.
        val stored = owner.backend.store.profileArea.playlists.single { it.id == id }

        val seen = collection(viewer)
        seen.load(id)
        assertEquals(2, eventually({ seen.state.value.playlist }) { it != null }!!.items.size)
        // One load by the viewer counts one view on the stored record.
        assertEquals(1, eventually({ stored.views }) { it == 1 })
        // Rating, reaction, save and comment are sent one after another without waiting; only the
        // comment is waited for, to get its uid.
        seen.rate(8)
        seen.react("LIKE")
        seen.toggleSave()
        seen.addComment("عالی بود")
        val comment = eventually({ seen.state.value.playlist!!.comments }) { it.isNotEmpty() }.single()
        // Passing the comment's uid makes this a reply to it, and rateComment then rates that same
        // comment 5.
        seen.addComment("موافقم", comment.commentUid)
        seen.rateComment(comment.commentUid, 5)
        // Waits on the last action, the comment rating; the earlier ones are then checked on the
        // same snapshot.
        val engaged = eventually({ seen.state.value.playlist!! }) { it.comments.single().myRating == 5 }
        assertEquals(8, engaged.myRating)
        assertEquals("LIKE", engaged.myReaction)
        assertTrue(engaged.isSaved)
        // Two because the count covers the reply as well as the top-level comment, while comments
        // holds only the one top-level entry.
        assertEquals(2, engaged.commentsCount)
        assertEquals("موافقم", engaged.comments.single().replies.single().body)

        // Only the owner manages it: the viewer's removal is refused, the owner's goes through.
        seen.deleteOwnedPlaylist {}
        // Read at once with no polling: the refused delete must have set the error by the time the
        // call returns.
        assertNotNull(seen.state.value.errorMessage)
        val own = collection(owner)
        own.load(id)
        eventually({ own.state.value.playlist }) { it != null }
        own.publishCreatorPost("از کلاسیک‌ها شروع کنید", first.id) {}
        own.removeItem(second.id)
        // Waits for both the post and the removal, since either can land first.
        val trimmed = eventually({ own.state.value.playlist!! }) { it.items.size == 1 && it.creatorPosts.isNotEmpty() }
        assertEquals(first.id, trimmed.creatorPosts.single().title?.titleUid)
        // The backend keeps only the first title after the owner's removal.
        assertEquals(listOf(first.id), stored.items.keys.toList())

        // A new viewer load sees the owner's post, which the viewer then likes and comments on.
        val again = collection(viewer)
        again.load(id)
        val post = eventually({ again.state.value.playlist?.creatorPosts }) { !it.isNullOrEmpty() }!!.single()
        again.reactToCreatorPost(post.creatorPostUid, "LIKE")
        again.addCreatorPostComment(post.creatorPostUid, "ممنون")
        val reacted = eventually({ again.state.value.playlist!!.creatorPosts.single() }) { it.likesCount == 1 && it.commentsCount == 1 }
        assertEquals("ممنون", reacted.comments.single().body)
    }

    @Test
    fun aPlaylistSavedFromItsCollectionIsListedInSavedPlaylistsUntilUnsaved() {
        // The playlist is seeded straight into the backend's social store, holding the first
        // catalog title.
        val noir = owner.backend.store.social.addPlaylist(owner.user.id, "کلاسیک‌های نوآر", listOf(owner.backend.store.catalog.titles[0].id))
        // As SavedPlaylists reads them, through the editorial repository.
        val saved = EditorialRepository(NetworkModule.createEditorialApi { viewer.token }, viewer.user.id, authenticated = true,
            savedPlaylistApi = NetworkModule.createSavedPlaylistApi { viewer.token }, currentIdentity = { viewer.user.id })
        // Asks the backend again on each call and returns the uids of the viewer's saved
        // playlists.
        fun savedUids() = runBlocking { saved.savedPlaylists() }.data.map { it.playlist.playlistUid }
        val seen = collection(viewer)
        seen.load(noir.id)
        eventually({ seen.state.value.playlist }) { it != null }

        // Each toggle is awaited in view model state before the backend list is read, so the read
        // follows the change.
        seen.toggleSave()
        eventually({ seen.state.value.playlist!!.isSaved }) { it }
        assertEquals(listOf(noir.id), savedUids())
        seen.toggleSave()
        eventually({ seen.state.value.playlist!!.isSaved }) { !it }
        assertEquals(emptyList<String>(), savedUids())
    }
}
