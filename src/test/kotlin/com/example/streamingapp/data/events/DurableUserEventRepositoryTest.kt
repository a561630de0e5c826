/*
 * Checks that events tracked while uploads fail stay in the queue file, and that a second
 * repository over that file sends them later. The first instance points at a base URL with no
 * server behind it, so its uploads fail. The second points at the running stub, and its
 * retryPending empties the queue. The stub's recorded batch sizes and events then show how the
 * queue was split and what was sent.
 */
package com.example.streamingapp.data.events

import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.domain.model.UserEventType
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.backend.StubBackend
import stubs.backend.data

class DurableUserEventRepositoryTest {
    @get:Rule val folder = TemporaryFolder()
    private val stub = StubBackend().start()

    @After fun stop() = stub.shutdown()

    private fun api(baseUrl: String): BehaviorEventApi = NetworkModule.createBehaviorEventApi(baseUrl)

    @Test
    fun eventsQueuedOnDiskWhileUploadsFailAreSentInBatchesWhenRetried() = runBlocking {
        val queue = File(folder.root, "behavior-events.json")
        // Starting a second stub and shutting it down at once yields a base URL that nothing
        // answers, so every upload to it fails.
        val unreachable = StubBackend().start().also { it.shutdown() }.baseUrl
        val offline = DurableUserEventRepository(queue, api(unreachable), BehaviorEventQueuePolicy(), System::currentTimeMillis)
        repeat(101) { offline.track(UserEvent(UserEventType.MOVIE_STARTED, movieId = "m$it")) }
        assertEquals(101, offline.getStoredEvents().size)

        // A new instance over the same file, as after a restart, sends what the failed uploads left.
        val online = DurableUserEventRepository(queue, api(stub.baseUrl), BehaviorEventQueuePolicy(), System::currentTimeMillis)
        online.retryPending()

        assertTrue(online.getStoredEvents().isEmpty())
        // The 101 queued events are expected to arrive as one batch of 100 followed by one batch
        // of 1.
        assertEquals(listOf(100, 1), stub.store.data.batches)
        val received = stub.store.data.events.getValue("guest")
        assertEquals(101, received.size)
        // With no session, the events are filed under "guest". MOVIE_STARTED is sent with type
        // "play" and the movie id as titlePublicUid, and the first event received is m0, the first
        // one tracked.
        assertEquals("play", received.first().get("type").asString)
        assertEquals("m0", received.first().get("titlePublicUid").asString)
    }
}
