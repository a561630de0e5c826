/*
 * Drives ChatConversationViewModel and the chat repository against a ChatStub backend through a
 * whole conversation: first page, read marking, paging back, muting, sending, replying, editing
 * and two-sided deletion. Each step calls the view model, waits with awaitUntil for its state,
 * then checks the stub's stored messages to see what reached the backend. A second test counts
 * invalidations from the realtime socket. A third checks how EncryptedChatPendingDeliveryStore
 * keeps unsent messages in shared preferences.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import android.content.Context
import android.util.Base64
import com.example.streamingapp.data.chat.ChatPendingDelivery
import com.example.streamingapp.data.chat.EncryptedChatPendingDeliveryStore
import com.example.streamingapp.data.media.FakeAndroidKeyStore
import com.google.gson.Gson
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.chat

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatConversationTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")
    private val reza = stub.Member("Reza")

    @After fun stop() = stub.shutdown()

    /**
     * Messages as the stub's store holds them, for checking what reached the backend rather than
     * the view model's copy.
     */
    private fun stubMessages(chat: String) = stub.store.chat.chats.getValue(chat).messages

    @Test
    fun aConversationOpensMarksReadPagesBackSendsRepliesEditsAndDeletes() = runBlocking {
        val chat = stub.directChat(sara, reza)
        // Thirty-five messages, so the first page of 30 leaves five more for loadOlderMessages.
        repeat(35) { reza.repository.sendTextMessage(chat, "پیام ${it + 1}") }

        val vm = ChatConversationViewModel(chat, sara.repository)
        awaitUntil("the conversation") { vm.state.value.details != null }
        // Only 30 of the 35 arrive in the first load; the rest come from paging back.
        assertEquals(30, vm.state.value.details!!.messages.size)
        vm.setThreadVisible(true)
        // The read mark follows setThreadVisible(true); the next line checks the count in Sara's
        // chat list from the repository as well.
        awaitUntil("the read mark") { vm.state.value.details!!.summary.unreadCount == 0 }
        assertEquals(0, sara.repository.getChats().single().unreadCount)

        vm.loadOlderMessages()
        awaitUntil("older messages") { vm.state.value.details!!.messages.size == 35 }
        // After paging back the first message sent sits first, so the list runs oldest to newest.
        assertEquals("پیام 1", vm.state.value.details!!.messages.first().content)
        // Muting the chat keeps the older messages already loaded.
        vm.toggleMute()
        awaitUntil("the mute") { vm.state.value.details!!.summary.isMuted }
        assertEquals(35, vm.state.value.details!!.messages.size)

        // A blank draft is not sent.
        vm.updateDraft("   ")
        // This whitespace-only draft must not reach the stub: the count of 36 below (35 plus one)
        // shows that only the next draft was sent.
        vm.sendDraft()
        vm.updateDraft("سلام رضا")
        vm.sendDraft()
        // An emptied draft marks the send as finished.
        awaitUntil("the sent message") { vm.state.value.draftMessage.isEmpty() }
        assertEquals(36, stubMessages(chat).size)
        val sent = vm.state.value.details!!.messages.last()
        assertEquals("سلام رضا", sent.content)

        // Reza's last message, the 35th, becomes the reply target.
        val rezaLast = vm.state.value.details!!.messages.last { !it.isMine }
        vm.selectMessage(rezaLast)
        vm.replyToSelected()
        vm.updateDraft("باشه")
        vm.sendDraft()
        awaitUntil("the reply") { stubMessages(chat).size == 37 && vm.state.value.replyToMessage == null }
        // The stub stores the reply's target by that message's public uid.
        assertEquals(rezaLast.publicUid, stubMessages(chat).last().replyTo)

        vm.selectMessage(sent)
        vm.editSelected()
        // editSelected copies the message text into the draft, and the next sendDraft changes that
        // message instead of adding one, as the checks below confirm.
        assertEquals("سلام رضا", vm.state.value.draftMessage)
        vm.updateDraft("سلام رضا جان")
        vm.sendDraft()
        awaitUntil("the edit") { vm.state.value.editingMessage == null && vm.state.value.draftMessage.isEmpty() }
        assertEquals("سلام رضا جان", stubMessages(chat).single { it.uid == sent.publicUid }.content)
        assertTrue(vm.state.value.details!!.messages.single { it.publicUid == sent.publicUid }.isEdited)

        // The message is looked up again because the earlier sent copy predates the edit.
        vm.selectMessage(vm.state.value.details!!.messages.single { it.publicUid == sent.publicUid })
        // twoSided = true removes the message from the stub store too, not only from Sara's view.
        vm.deleteSelected(twoSided = true)
        awaitUntil("the deletion") { vm.state.value.details!!.messages.none { it.publicUid == sent.publicUid } }
        assertNull(stubMessages(chat).firstOrNull { it.uid == sent.publicUid })
    }

    @Test
    fun anotherMembersMessageArrivesThroughTheRealtimeSocket() = runBlocking {
        val chat = stub.directChat(sara, reza)
        // The conversation collects these invalidations: one when the socket's subscriptions are
        // acknowledged, then one for each publication on the chat's channel.
        val signals = AtomicInteger()
        val collector = launch(Dispatchers.IO) { sara.repository.observeInvalidations(chat).collect { signals.incrementAndGet() } }
        // Waiting for the first signal ensures Sara is subscribed before Reza sends.
        awaitUntil("the subscription") { signals.get() == 1 }
        reza.repository.sendTextMessage(chat, "رسیدم")
        awaitUntil("the pushed message") { signals.get() == 2 }
        collector.cancel()
        // The signal only says something changed; the message itself is read back through
        // getChatDetails.
        assertEquals("رسیدم", sara.repository.getChatDetails(chat).messages.last().content)
    }

    /**
     * Unsent messages are sealed under a keystore key: the preferences file holds the sealed entry
     * and no key, and an entry sealed by an earlier version under a key kept in that file still opens.
     */
    @Test
    fun pendingDeliveriesAreSealedUnderAKeystoreKey() {
        // Replaces the Android keystore under Robolectric so the store can create its key.
        FakeAndroidKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("chat_pending_deliveries", Context.MODE_PRIVATE)
        EncryptedChatPendingDeliveryStore(app).put(ChatPendingDelivery("c", "now", "text", content = "ساعت نه"))
        // The file holds only the sealed entry, named delivery_ plus the delivery's second field
        // (now here), and no key entry.
        assertEquals(setOf("delivery_now"), prefs.all.keys)

        // Builds an entry the way an earlier version sealed it: AES-GCM with a 12-byte IV and
        // 128-bit tag under a raw 32-byte key. It is stored in Base64 as IV followed by
        // ciphertext, with the key itself kept in the file under key.
        val earlierKey = ByteArray(32).also(SecureRandom()::nextBytes)
        val iv = ByteArray(12).also(SecureRandom()::nextBytes)
        val sealed = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(earlierKey, "AES"), GCMParameterSpec(128, iv)) }
            .doFinal(Gson().toJson(ChatPendingDelivery("c", "earlier", "text", content = "فیلم امشب؟")).toByteArray())
        prefs.edit().clear().putString("key", Base64.encodeToString(earlierKey, Base64.NO_WRAP))
            .putString("delivery_earlier", Base64.encodeToString(iv + sealed, Base64.NO_WRAP)).commit()
        // The store still opens the old entry using the key found in the file.
        assertEquals(listOf("فیلم امشب؟"), EncryptedChatPendingDeliveryStore(app).list("c").map { it.content })
        // Afterwards only delivery_earlier remains, so the plain key has been dropped from the
        // file.
        assertEquals(setOf("delivery_earlier"), prefs.all.keys)
    }
}
