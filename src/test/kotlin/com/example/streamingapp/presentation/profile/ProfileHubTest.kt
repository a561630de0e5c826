/*
 * Drives ProfileViewModel against the shared stub backend through the app's own network
 * repositories. Test data is seeded either through a repository call or by writing straight into
 * the backend store, and results are read back from the view model's state and from the store.
 * Each test builds a fresh ProfileStub after Dispatchers.Main is swapped for Unconfined, so
 * view-model coroutines start on the calling thread. eventually hands back the first state that
 * matches its predicate.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkBroadcastRepository
import com.example.streamingapp.data.repository.NetworkMovieRepository
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.domain.model.SubscriptionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.profileArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileHubTest {
    private lateinit var stub: ProfileStub

    /**
     * Main is replaced before the stub or any view model exists, so work launched from a view
     * model's init already runs on the swapped dispatcher; stop undoes the swap for the next test.
     */
    @Before fun start() { Dispatchers.setMain(Dispatchers.Unconfined); stub = ProfileStub() }
    @After fun stop() { stub.shutdown(); Dispatchers.resetMain() }

    @Test
    fun hubShowsProfileSubscriptionHistorySavedTitlesBroadcastsAndThePolicy() {
        val api = stub.streaming
        val movies = NetworkMovieRepository(api)
        // A title with no seasons goes into history through the repository. The last catalog title
        // is marked saved by writing into the store's interaction map, bypassing the app.
        val watched = stub.backend.store.catalog.titles.first { it.seasons == null }
        val saved = stub.backend.store.catalog.titles.last()
        runBlocking { movies.saveHistory(watched.id, 60) }
        stub.backend.store.interaction(stub.user.id, saved.id)["saved"] = true

        val viewModel = ProfileViewModel(
            movies,
            NetworkSubscriptionRepository(stub.authStore, api),
            NetworkBroadcastRepository(api, { stub.user.id }, { stub.token }),
            DetailEngagementConsentRepository(NetworkModule.createDetailEngagementPrivacyApi(tokenProvider = { stub.token })),
        )
        // Both conditions are needed: the wait ends only once loading is over and the broadcasts
        // are present.
        val state = eventually({ viewModel.state.value }) { !it.isLoading && it.recentBroadcasts.isNotEmpty() }
        assertEquals("Sara", state.profile?.name)
        assertEquals(SubscriptionStatus.NONE, state.subscription?.status)
        assertEquals(listOf(watched.id), state.recentHistory.map { it.movieId })
        assertEquals(listOf(saved.id), state.savedTitles.map { it.id })
        assertEquals(2, state.recentBroadcasts.size)
        // No message has been opened yet, so both broadcasts count as unread.
        assertEquals(2, state.unreadBroadcasts)

        viewModel.loadPrivacyPolicy()
        // Waiting on either field lets a failed load end the wait too, and the next assertion then
        // reports the error.
        val policy = eventually({ viewModel.state.value }) { it.policy != null || it.policyError != null }
        assertNull(policy.policyError)
        assertEquals(7, policy.policy?.sections?.size)

        // The privacy choice: detail engagement is off until the user turns it on.
        assertFalse(policy.detailEngagementConsent)
        viewModel.setDetailEngagementConsent(true)
        assertTrue(eventually({ viewModel.state.value }) { it.detailEngagementConsent }.detailEngagementConsent)
        // The choice is also checked on the backend side, in the stub's per-user consent map.
        assertEquals(true, stub.backend.store.profileArea.detailConsent[stub.user.id])
    }

    @Test
    fun aConfirmedDeletionRemovesTheAccountAndSignsOut() {
        // This test builds the movie repository from the auth store and context, and leaves out
        // the consent repository.
        val movies = NetworkMovieRepository(stub.authStore, stub.context)
        val api = stub.streaming
        val viewModel = ProfileViewModel(movies, NetworkSubscriptionRepository(stub.authStore, api),
            NetworkBroadcastRepository(api, { stub.user.id }, { stub.token }))
        // Deletion starts only after the initial load has finished.
        eventually({ viewModel.state.value }) { !it.isLoading }
        viewModel.deleteConfirmedAccount()
        assertTrue(eventually({ viewModel.state.value }) { it.accountDeleted }.accountDeleted)
        assertFalse(stub.backend.store.users.containsKey(stub.user.id))
        // Deletion also clears the token kept on the device.
        assertNull(stub.authStore.getToken())
    }
}
