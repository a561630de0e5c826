/*
 * Tests RecommendationRefreshCoordinator with a hand-driven clock and server generation, so each
 * refresh cause can be timed exactly.
 */
package com.example.streamingapp.recommendation

import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RecommendationRefreshCoordinatorTest {
    private var clock = 10_000L
    private var serverGeneration: String? = "g1"
    private val coordinator = RecommendationRefreshCoordinator("authenticated:u1", nowMs = { clock }) { serverGeneration }

    @Test
    fun whileARefreshIsPendingOtherCausesAreDroppedButANewIdentitySupersedesIt() = runTest {
        coordinator.markFetchCompleted("g1")
        // Exactly one TTL after the g1 fetch at 10000 ms, returning to the foreground counts as
        // stale and raises the revision to 1.
        clock += RecommendationRefreshCoordinator.DEFAULT_TTL_MS
        coordinator.onForeground()
        assertEquals(RecommendationRefreshReason.STALE_FOREGROUND, coordinator.state.value.reason)
        assertEquals(1L, coordinator.state.value.revision)

        coordinator.onMoodSelectionChanged()
        serverGeneration = "g2"
        clock += 2_000
        // The mood change and the new g2 generation both arrive while that refresh is pending, so
        // the revision stays at 1.
        coordinator.checkForNewGeneration()
        assertEquals(1L, coordinator.state.value.revision)

        // An identity change still goes through: revision 2, the new key, and no displayed
        // generation.
        coordinator.onIdentityChanged("authenticated:u2")
        assertEquals(2L, coordinator.state.value.revision)
        assertEquals(RecommendationRefreshReason.IDENTITY_CHANGED, coordinator.state.value.reason)
        assertEquals("authenticated:u2", coordinator.state.value.identityKey)
        assertNull(coordinator.state.value.displayedGeneration)
    }
}
