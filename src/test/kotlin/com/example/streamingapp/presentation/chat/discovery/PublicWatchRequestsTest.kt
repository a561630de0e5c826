/*
 * Checks that a host's public watch session controller lists incoming watch requests, accepting
 * one and rejecting another against the stub backend. The controller runs on its own IO scope,
 * which stop cancels before the backend is shut down. The test enables public playback and starts
 * playing so the controller opens a session. Two other users then ask to join, and each outcome is
 * waited for in the controller's state or in the backend store.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class PublicWatchRequestsTest {
    private val stub = PeopleStub()
    /**
     * With a SupervisorJob, one failing controller job does not cancel the others in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After fun stop() {
        // Controller jobs are stopped before the backend they talk to goes away.
        scope.cancel()
        stub.shutdown()
    }

    /**
     * Waits on the controller's state flow for a matching state, failing after ten seconds.
     */
    private fun PublicWatchSessionController.await(condition: (PublicWatchControllerState) -> Boolean) =
        runBlocking { withTimeout(10_000) { state.first(condition) } }

    /** Accepting and rejecting report back asynchronously, so the outcome is waited for. */
    private fun eventually(condition: () -> Boolean) = runBlocking {
        // Polls every 20 ms, for up to ten seconds.
        withTimeout(10_000) { while (!condition()) kotlinx.coroutines.delay(20) }
    }

    @Test
    fun incomingWatchRequestsAcceptedAndRejected() {
        // Only the host allows watch requests, so Mina and Omid can ask to join her session.
        val host = stub.user("Sara", "allowWatchRequests" to true)
        val mina = stub.user("Mina")
        val omid = stub.user("Omid")
        val controller = PublicWatchSessionController(stub.repository(host), scope)
        // Public playback is enabled, signed in, before playback starts, so the start opens a
        // public session.
        controller.setPublicPlaybackEnabled(true, isAuthenticated = true)
        controller.onPlaybackStarted(stub.titles[0], "movie", 0L)
        val session = controller.await { it.activeSession != null }.activeSession!!
        val fromMina = runBlocking { stub.repository(mina).sendWatchRequest(session.publicUid) }
        val fromOmid = runBlocking { stub.repository(omid).sendWatchRequest(session.publicUid) }

        // The requests came through other users' repositories, so the controller lists them only
        // after refreshRequests.
        controller.refreshRequests()
        controller.await { it.pendingRequests.size == 2 }
        val openedChat = AtomicReference<String?>()
        // The callback receives the id of the chat opened with Mina, which must match the direct
        // chat the store keeps for the pair.
        controller.acceptRequest(fromMina.publicUid) { openedChat.set(it) }
        eventually { openedChat.get() != null }
        controller.rejectRequest(fromOmid.publicUid)
        eventually { stub.social.watchRequests.getValue(fromOmid.publicUid).status == "rejected" }

        assertEquals("accepted", stub.social.watchRequests.getValue(fromMina.publicUid).status)
        assertEquals(stub.social.directChats[stub.social.pairKey(host.id, mina.id)], openedChat.get())
        // The host's allowPublicWatchVisibility setting must end up true in the store.
        assertEquals(true, stub.social.settingsOf(host.id)["allowPublicWatchVisibility"])
    }
}
