/*
 * Runs the recommendation repository and the refresh coordinator against a fresh stub with one
 * registered user and session token. Behavior events go through the durable event repository,
 * whose queue file sits in the temporary folder. The tests then check what the server derives from
 * those events: the home sections and the active generation. The same token feeds both APIs, and
 * the same account key "authenticated:<id>" is given to the repository and the coordinator.
 */
package com.example.streamingapp.data.recommendation

import com.example.streamingapp.data.events.BehaviorEventQueuePolicy
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import com.example.streamingapp.recommendation.RecommendationRefreshReason
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.backend.StubBackend
import stubs.backend.User

class RemoteRecommendationRepositoryTest {
    @get:Rule val folder = TemporaryFolder()
    private val stub = StubBackend().start()
    private val user = User("u-home", "home@example.com", null, "secret-pass", "Home").also { stub.store.users[it.id] = it }
    private val token = stub.store.newSession(user)
    private val repository = RemoteRecommendationRepository(
        NetworkModule.createPreparedRecommendationApi(stub.baseUrl) { token },
    ) { "authenticated:${user.id}" }
    /**
     * Lazy because folder.root throws until the TemporaryFolder rule has created its directory,
     * which happens after field initializers run.
     */
    private val events by lazy {
        DurableUserEventRepository(
            File(folder.root, "events.json"), NetworkModule.createBehaviorEventApi(stub.baseUrl) { token },
            BehaviorEventQueuePolicy(), System::currentTimeMillis,
        )
    }

    @After fun stop() = stub.shutdown()

    @Test
    fun homeIsBuiltFromThePersonalTrendingAndRewatchSources() = runBlocking {
        val finished = stub.store.catalog.titles.first()
        // The test relies on track reaching the server at once. The server then lists this title
        // under rewatch and keeps it out of for_you.
        events.track(UserEvent(UserEventType.MOVIE_COMPLETED, movieId = finished.id))

        val home = repository.getHomeSectionsResult()

        val ids = home.sections.map { it.id }
        assertTrue(ids.toString(), ids.containsAll(listOf("for_you", "personalized_trending", "global_trending", "rewatch")))
        assertEquals(finished.id, home.sections.first { it.id == "rewatch" }.items.single().movie.id)
        assertTrue(home.sections.first { it.id == "for_you" }.items.none { it.movie.id == finished.id })
        assertTrue(home.failedSources.isEmpty())
    }

    @Test
    fun theRefreshCoordinatorStartsANewGenerationWhenTheServerMovesOn() = runBlocking {
        // A mutable clock, read through nowMs, lets the test move time forward 2,000 ms before
        // each check.
        var clock = 10_000L
        val coordinator = RecommendationRefreshCoordinator("authenticated:${user.id}", nowMs = { clock }, generationSource = repository::getActiveGeneration)
        coordinator.markFetchCompletedFromServer()
        val shown = coordinator.state.value.displayedGeneration

        clock += 2_000
        coordinator.checkForNewGeneration()
        // With no new behavior, the server's generation is unchanged, so the revision stays at 0.
        assertEquals(0L, coordinator.state.value.revision)

        events.track(UserEvent(UserEventType.MOVIE_LIKED, movieId = stub.store.catalog.titles.last().id))
        clock += 2_000
        coordinator.checkForNewGeneration()
        // The like moves the server to a new generation, so this check raises the revision to 1
        // and records the reason.
        assertEquals(1L, coordinator.state.value.revision)
        assertEquals(RecommendationRefreshReason.SERVER_GENERATION_CHANGED, coordinator.state.value.reason)

        coordinator.markFetchCompletedFromServer()
        // Completing a fetch after the change makes the new generation the displayed one.
        assertNotEquals(shown, coordinator.state.value.displayedGeneration)
    }
}
