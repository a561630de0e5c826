/*
 * Checks SubscriptionViewModel over the network subscription repository. The plan list and current
 * status load, and a purchase request leaves the user unpaid. Once the test marks the user paid in
 * the store, a reload shows an active plan that refuses a new plan choice.
 */
package com.example.streamingapp.presentation.profile

import android.app.Application
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.domain.model.SubscriptionStatus
import kotlinx.coroutines.Dispatchers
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionTest {
    private lateinit var stub: ProfileStub

    @Before fun start() { Dispatchers.setMain(Dispatchers.Unconfined); stub = ProfileStub() }
    @After fun stop() { stub.shutdown(); Dispatchers.resetMain() }

    @Test
    fun plansAndCurrentPlanLoadAPurchaseIsNotMadeHereAndAnActivePlanBlocksBuying() {
        val viewModel = SubscriptionViewModel(NetworkSubscriptionRepository(stub.authStore, stub.streaming))
        val loaded = eventually({ viewModel.state.value }) { !it.isLoading }
        assertEquals(listOf("plan_1m", "plan_3m", "plan_12m"), loaded.plans.map { it.id })
        assertEquals(SubscriptionStatus.NONE, loaded.current?.status)

        viewModel.purchase("plan_3m")
        // The wait ends when purchasing stops; no success is reported and the stub user stays
        // unpaid.
        assertFalse(eventually({ viewModel.state.value }) { !it.isPurchasing }.purchaseSuccess)
        assertFalse(stub.user.paid)

        // Paid only by this test's own hand; the active plan then blocks choosing another.
        stub.backend.store.markPaidForTests(stub.user.id)
        // load is called again so the view model picks up the change made directly in the store.
        viewModel.load()
        val active = eventually({ viewModel.state.value }) { it.current?.status == SubscriptionStatus.ACTIVE }
        assertTrue(active.current.blocksSubscriptionPurchase())
        viewModel.selectPlan("plan_1m")
        // The state is read at once, without waiting; the selection is refused while the active
        // plan blocks purchases.
        assertNull(viewModel.state.value.selectedPlanId)
    }
}
