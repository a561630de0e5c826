/*
 * Checks that RemoteChatAccessPolicy refuses chat to an unpaid member and reads the policy again
 * when the realtime socket signals a change. The policy is built against a ChatStub backend and
 * observed on an IO coroutine into a thread-safe list. The stub's store is then flipped to paid,
 * and the change event is published on the member's access-policy channel.
 */
package com.example.streamingapp.presentation.chat

import android.app.Application
import com.example.streamingapp.data.chat.AccessPolicyApi
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.chat.RemoteChatAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatAccessGateTest {
    private val stub = ChatStub()
    private val sara = stub.Member("Sara")

    @After fun stop() = stub.shutdown()

    @Test
    fun thePolicyRefusesAnUnpaidUserAndIsReadAgainWhenTheSocketSaysItChanged() = runBlocking {
        val policy = RemoteChatAccessPolicy(
            apiFactory = { sara.api<AccessPolicyApi>() },
            client = OkHttpClient(),
            socketUrl = ChatModule.socketUrl(stub.backend.baseUrl),
            onUnauthorized = {},
        )
        val seen = CopyOnWriteArrayList<ChatAccessPolicy>()
        // Collected on Dispatchers.IO so the flow runs off the runBlocking thread while awaitUntil
        // drives the main looper; CopyOnWriteArrayList lets the test read safely what the other
        // thread appends.
        val observer = launch(Dispatchers.IO) { policy.observe(sara.token).collect { seen += it } }
        awaitUntil("the first read") { seen.isNotEmpty() }
        // Refused: no chat, and the hub offers the purchase notice instead.
        assertFalse(seen.last().canUseChat)
        assertTrue(seen.last().chatRequiresPurchase)
        assertTrue(seen.last().showChatEntry)

        val channel = "private:v1:access-policy"
        // An unrelated event is republished until publish returns more than zero, which the test
        // takes as the policy's socket having subscribed to the channel.
        awaitUntil("the subscription") { stub.store.publish(channel, mapOf("event" to "other"), sara.id) > 0 }
        // The read made on subscribing is done; the next one before the 30-second timer comes only
        // from the socket's signal.
        Thread.sleep(500)
        stub.store.markPaidForTests(sara.id)
        // Marking paid alone changes nothing the observer sees, because no new read has happened
        // yet.
        assertFalse(seen.last().canUseChat)
        stub.store.publish(channel, mapOf("event" to "access_policy.changed"), sara.id)
        // awaitUntil gives up after its default ten seconds, so this read can only come from the
        // published event.
        awaitUntil("the read on the signal") { seen.last().canUseChat }
        observer.cancel()
    }
}
