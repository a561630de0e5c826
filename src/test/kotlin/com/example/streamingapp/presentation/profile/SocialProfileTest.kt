/*
 * Exercises PeopleDiscoveryViewModel in profile-only mode over the remote people-discovery
 * repository. It loads the signed-in user's social profile, asks the backend to validate a display
 * name and username, and saves edited settings. A second user is placed in the store first so that
 * one username is already in use. The saved values are then checked both in the view model's state
 * and in the backend's social settings.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.social.SocialIdentityInput
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import stubs.backend.User
import stubs.backend.social

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SocialProfileTest {
    private lateinit var stub: ProfileStub

    @Before fun start() { Dispatchers.setMain(Dispatchers.Unconfined); stub = ProfileStub() }
    @After fun stop() { stub.shutdown(); Dispatchers.resetMain() }

    // As the SocialProfile route builds it: profile only, refreshed on entry.
    @Test
    fun socialSettingsLoadAreCheckedAndSaved() {
        val taken = User("u-taken", "taken@example.com", null, "secret-pass", "Taken", username = "taken_one")
        stub.backend.store.users[taken.id] = taken
        val viewModel = PeopleDiscoveryViewModel(RemotePeopleDiscoveryRepository(NetworkModule.createPeopleDiscoveryApi(tokenProvider = { stub.token })), profileOnly = true)
        viewModel.refresh()
        val loaded = eventually({ viewModel.state.value }) { it.socialProfileLoaded }.socialProfile
        assertEquals(stub.user.id, loaded.userUid)

        // This check is a suspend call answered by the backend. taken_one belongs to the user
        // added above, so only the username fails.
        val check = runBlocking { viewModel.validateSocialIdentity(SocialIdentityInput("سارا", "taken_one")) }
        assertTrue(check.publicDisplayName.valid)
        assertFalse(check.username.valid)

        viewModel.updateSocialProfile(loaded.copy(publicDisplayName = "سارا", username = "nima_films", showOnlineStatus = true, activityVisibility = "PRIVATE"))
        // The wait ends on the new online-status flag with no save in progress, so the checks
        // below read the state after the save.
        val saved = eventually({ viewModel.state.value }) { !it.isSavingSocialProfile && it.socialProfile.showOnlineStatus }.socialProfile
        assertEquals("سارا", saved.publicDisplayName)
        assertEquals("nima_films", saved.username)
        assertEquals("PRIVATE", stub.backend.store.social.settingsOf(stub.user.id)["activityVisibility"])
    }
}
