/*
 * Covers the broadcast inbox and the support screen, each built over a network repository that
 * talks to the stub backend as the stub's signed-in user. The inbox test opens one message and
 * checks the read state both in the view model's list and in the backend's per-user read set. The
 * support test runs ticket creation, a reply, a movie request and a rejected empty ticket as one
 * sequence. Each step therefore depends on the state the previous one left behind.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.repository.NetworkBroadcastRepository
import com.example.streamingapp.data.repository.NetworkSupportRepository
import com.example.streamingapp.domain.model.TicketPriority
import kotlinx.coroutines.Dispatchers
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileMessagesTest {
    private lateinit var stub: ProfileStub

    @Before fun start() { Dispatchers.setMain(Dispatchers.Unconfined); stub = ProfileStub() }
    @After fun stop() { stub.shutdown(); Dispatchers.resetMain() }

    @Test
    fun broadcastInboxOpensAMessageAndMarksItRead() {
        val inbox = BroadcastInboxViewModel(NetworkBroadcastRepository(stub.streaming, { stub.user.id }, { stub.token }))
        val loaded = eventually({ inbox.state.value }) { !it.isLoading && it.messages.isNotEmpty() }
        val message = loaded.messages.first()
        inbox.openMessage(message.id)
        // The wait needs both the selection and the read flag on that same list entry.
        val opened = eventually({ inbox.state.value }) { it.selectedMessage?.id == message.id && it.messages.first { m -> m.id == message.id }.isRead }
        assertEquals(message.title, opened.selectedMessage?.title)
        assertTrue(message.id in stub.backend.store.profileArea.readBroadcasts[stub.user.id].orEmpty())
    }

    @Test
    fun supportFilesATicketRepliesAndRequestsATitle() {
        val support = SupportViewModel(NetworkSupportRepository(stub.authStore, stub.streaming))
        val start = eventually({ support.state.value }) { !it.isLoading }
        assertEquals(listOf("general", "technical", "payment_issue", "movie_request"), start.categories.map { it.id })
        assertTrue(start.tickets.isEmpty())

        support.createTicket("پخش قطع می‌شود", "technical", "ویدیو بعد از ده ثانیه می‌ایستد", TicketPriority.HIGH, null)
        val ticket = eventually({ support.state.value }) { it.submitSuccess }.tickets.single()
        support.openTicket(ticket.id)
        eventually({ support.state.value }) { it.selectedTicket?.id == ticket.id }
        support.reply(ticket.id, "روی وای‌فای هم همین است")
        // A new ticket holds one message, so a count of two means the reply was added to the
        // thread.
        val thread = eventually({ support.state.value }) { it.selectedTicket?.messages?.size == 2 }.selectedTicket!!
        assertEquals("روی وای‌فای هم همین است", thread.messages.last().body)

        // submitSuccess is still true from the ticket above; clearing it keeps the next wait from
        // passing on the old value.
        support.resetSubmitSuccess()
        support.createMovieRequest("  Inception ")
        // The newest ticket comes first. The padded title is stored trimmed, under the
        // movie-request category label.
        val request = eventually({ support.state.value }) { it.submitSuccess }.tickets.first()
        assertEquals("درخواست فیلم", request.category)
        assertEquals("Inception", request.description)

        support.createTicket("", "technical", "", TicketPriority.LOW, null)
        // An empty subject and description must put an error into the state.
        assertNotNull(eventually({ support.state.value }) { it.error != null }.error)
    }
}
