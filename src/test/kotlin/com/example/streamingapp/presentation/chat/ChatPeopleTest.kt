/*
 * Covers the people features against ChatStub. FriendRequestsViewModel lists, accepts, rejects and
 * cancels requests, and follows and blocks a sender. UserSearchViewModel finds a user, sends a
 * request and blocks. PrivacySettingsViewModel loads defaults and saves. Each test acts through a
 * view model, waits with awaitUntil for its state to settle, and confirms the outcome through a
 * repository or the stub's store.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import com.example.streamingapp.data.social.PeopleDiscoveryApi
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.domain.model.chat.PrivacySettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.chat
import stubs.backend.social

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatPeopleTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")
    private val mina = stub.Member("Mina")
    private val omid = stub.Member("Omid")

    @After fun stop() = stub.shutdown()

    @Test
    fun friendRequestsAreListedAcceptedRejectedCancelledAndTheSenderFollowedAndBlocked() = runBlocking {
        reza.repository.sendFriendRequest(sara.id)
        mina.repository.sendFriendRequest(sara.id)
        omid.repository.sendFriendRequest(sara.id)
        // Nima exists only as a target, giving Sara one sent request to cancel later.
        sara.repository.sendFriendRequest(stub.Member("Nima").id)

        val vm = FriendRequestsViewModel(sara.repository, RemotePeopleDiscoveryRepository(sara.api<PeopleDiscoveryApi>()))
        // Three incoming requests (Reza, Mina, Omid) and one sent, to Nima.
        awaitUntil("the requests") { !vm.state.value.isLoading && vm.state.value.incoming.size == 3 }
        assertEquals(1, vm.state.value.sent.size)
        // Maps a display name to that incoming request's public uid, reading the current state at
        // each call.
        val byName = { name: String -> vm.state.value.incoming.single { it.user.displayName == name }.publicUid }

        vm.accept(byName("Reza"))
        // An empty busy set means no action is still running for any request.
        awaitUntil("the acceptance") { vm.state.value.incoming.size == 2 && vm.state.value.busy.isEmpty() }
        // Accepting creates the direct chat, titled with the peer's name.
        assertEquals(listOf("Reza"), sara.repository.getChats().map { it.title })

        vm.reject(byName("Mina"))
        awaitUntil("the rejection") { vm.state.value.incoming.size == 1 && vm.state.value.busy.isEmpty() }

        vm.cancelSent(vm.state.value.sent.single().publicUid)
        awaitUntil("the cancellation") { vm.state.value.sent.isEmpty() && vm.state.value.busy.isEmpty() }

        vm.loadRelationship(omid.id)
        // profiles is keyed by user id; Omid's entry appears once his relationship is loaded.
        awaitUntil("Omid's profile") { omid.id in vm.state.value.profiles }
        vm.follow(omid.id)
        awaitUntil("the follow") { stub.store.social.follow(sara.id, omid.id) != null && vm.state.value.busy.isEmpty() }
        vm.block(omid.id)
        // Blocking Omid also clears his incoming request, the last one left.
        awaitUntil("the block") { vm.state.value.incoming.isEmpty() && vm.state.value.busy.isEmpty() }
        assertTrue(stub.store.chat.blocked(sara.id, omid.id))
        // No step along the way left an error in the state.
        assertEquals(null, vm.state.value.error)
    }

    @Test
    fun usersAreFoundSentAFriendRequestAndBlocked() {
        val vm = UserSearchViewModel(sara.repository)
        // rez matches Reza alone, as single() below requires.
        vm.updateQuery("rez")
        vm.search()
        awaitUntil("the results") { vm.state.value.results.isNotEmpty() }
        val found = vm.state.value.results.single()
        assertEquals(reza.id, found.user.publicUid)
        assertTrue(found.friendRequestsAllowed)

        vm.sendFriendRequest(reza.id)
        // Checked from Reza's side: the request is in his incoming list.
        awaitUntil("the request") { runBlocking { reza.repository.getIncomingFriendRequests() }.isNotEmpty() }
        vm.block(reza.id)
        // The search result row updates to blocked.
        awaitUntil("the block") { vm.state.value.results.singleOrNull()?.isBlocked == true }
    }

    @Test
    fun chatPrivacySettingsLoadAndSave() {
        val vm = PrivacySettingsViewModel(sara.repository)
        awaitUntil("the settings") { vm.state.value.settingsLoaded }
        // Sara has saved nothing yet, so the defaults come back.
        assertEquals(PrivacySettings(), vm.state.value.persistedSettings)

        vm.saveDraft(PrivacySettings(friendRequestsAllowed = false, communicationMode = "text"))
        // A saved message marks that the save finished.
        awaitUntil("the save") { !vm.state.value.isSaving && vm.state.value.savedMessage != null }
        val reloaded = runBlocking { sara.repository.getPrivacySettings() }
        assertFalse(reloaded.friendRequestsAllowed)
        assertEquals("text", reloaded.communicationMode)
        // The view model's persisted copy matches what the repository reads back.
        assertEquals(reloaded, vm.state.value.persistedSettings)
    }
}
