/*
 * Exercises the title page's social features through the app's own repositories and actions on the
 * shared stub. The first test seeds the stub's social store with a group, a playlist and a live
 * public watch session for a new host. It then loads the details view model with a people
 * repository and runs the watch-request and follow actions that the live-viewer sheet uses,
 * checking both the local state sets and the store. The second test follows browser watching
 * through EditorialRepository: unavailable to an unpaid user, then available, activated with an
 * https link, and cancelled.
 */
package com.example.streamingapp.presentation.details

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import com.example.streamingapp.data.editorial.BrowserWatchTitle
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.social.OnlineWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.User
import stubs.backend.social

/**
 * The title page's social jobs through the app's own code on the shared stub: the title's social
 * context, a live viewer asked to watch together and followed (the actions the live-viewer sheet
 * runs), and watching the title in the browser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TitleSocialJobsTest {
    private val stub = DetailsStub()
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a people repository signed in as the given user; backendToken reuses the stub's
     * existing token for the stub user and opens a new session for anyone else.
     */
    private fun people(user: User) = backendToken(user).let { token ->
        RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { token }))
    }
    private fun backendToken(user: User) = if (user == stub.user) stub.token else stub.backend.store.newSession(user)

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun stop() {
        stub.shutdown()
        Dispatchers.resetMain()
    }

    @Test
    fun theTitlesSocialContextShowsItsGroupsPlaylistsAndLiveViewersWhoCanBeAskedAndFollowed() {
        val host = stub.addUser("Nasrin")
        // Turns on allowWatchRequests for the host before any request is sent.
        stub.backend.store.social.settingsOf(host.id)["allowWatchRequests"] = true
        val social = stub.backend.store.social
        social.addGroup("Orchard club", "We watch slow films", listOf("t-1"), listOf(host.id))
        social.addPlaylist(host.id, "Quiet films", listOf("t-1", "t-2"))
        // The host starts a public watch session on t-1, which makes the host a live viewer of
        // that title.
        val session = runBlocking { people(host).createPublicWatchSession("t-1", "movie", 0L) }

        val mine = people(stub.user)
        // Unlike the details tests, this view model gets a people repository, and its social
        // context is awaited through its own loading flag.
        val details = MovieDetailsViewModel(stub.movies, stub.events, mine)
        details.load("t-1")
        val context = awaitState({ details.state.value }) { !it.isLoadingSocialContext && it.socialContext != null }.socialContext!!
        assertEquals(listOf("Orchard club"), context.groups.preview.map { it.name })
        assertEquals(listOf("Quiet films"), context.playlists.preview.map { it.title })
        assertEquals(listOf(host.id), context.watchers.preview.map { it.userUid })

        // The live-viewer sheet lists those watching this title and runs these actions.
        val watcher: OnlineWatcher = runBlocking { mine.getOnlineWatchers() }
            .single { w -> w.currentTitles.any { it.publicUid == "t-1" } }
        assertEquals(session.publicUid, watcher.sessionPublicUid)
        // Main is the UnconfinedTestDispatcher set in main, so the actions' launches start at
        // once, but their results are still polled.
        val scope = CoroutineScope(Dispatchers.Main)
        // These hold what the sheet would keep: the session uids requested, the user ids followed,
        // and a slot for a feedback message.
        val requested = mutableStateOf<Set<String>>(emptySet())
        val followed = mutableStateOf<Set<String>>(emptySet())
        val message = mutableStateOf<String?>(null)
        RequestWatchAction(scope, mine, watcher, requested, message).invoke()
        awaitState({ requested.value }) { session.publicUid in it }
        // The store must hold exactly one watch request, and the signed-in user must be its
        // requester.
        assertEquals(stub.user.id, social.watchRequests.values.single().requesterId)
        FollowWatcherAction(scope, mine, watcher, followed, message).invoke()
        awaitState({ followed.value }) { host.id in it }
        // A non-null follow record from the user to the host confirms that the follow was stored.
        assertTrue(social.follow(stub.user.id, host.id) != null)
    }

    @Test
    fun watchingInTheBrowserIsForPaidUsersAndGivesAnHttpsLinkThatCanBeCancelled() = runBlocking {
        // Signed in as the stub user, and the identity lambda reports the same id for the whole
        // test.
        val editorial = EditorialRepository(
            NetworkModule.createEditorialApi { stub.token }, stub.user.id, true, currentIdentity = { stub.user.id },
        )
        val title = BrowserWatchTitle("t-1", "movie")
        // Before payment, the title is not available for browser watching.
        assertFalse(editorial.browserWatch(title).available)

        // markPaidForTests marks the user as paid directly in the store, with no payment flow.
        stub.backend.store.markPaidForTests(stub.user.id)
        val state = editorial.browserWatch(title)
        assertTrue(state.available && state.activeForSeconds == 0L)
        val activation = editorial.activateBrowserWatch(title)
        assertTrue(activation.url.startsWith("https://"))
        // Activation reports 600 seconds; the remaining time then reads above 0 until the cancel
        // call, after which it is 0 again.
        assertEquals(600L, activation.activeForSeconds)
        assertTrue(editorial.browserWatch(title).activeForSeconds > 0)
        editorial.cancelBrowserWatch(title)
        assertEquals(0L, editorial.browserWatch(title).activeForSeconds)
    }
}
