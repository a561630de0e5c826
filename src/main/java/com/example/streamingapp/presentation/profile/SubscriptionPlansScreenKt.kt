/*
 * Feeds SubscriptionViewModel state into the plan list UI and closes the screen on system back.
 */
@file:JvmName("SubscriptionPlansScreenKt")

package com.example.streamingapp.presentation.profile

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState

import com.example.streamingapp.data.payment.PaymentConfiguration

@Composable
fun SubscriptionPlansScreen(
    viewModel: SubscriptionViewModel,
    onBack: () -> Unit,
    onPurchase: (String) -> Unit,
    onCancel: (() -> Unit)? = null,
    paymentConfiguration: PaymentConfiguration? = null,
    selectedPlan: String? = null,
    showBanner: Boolean = false,
    onPlanClick: (String) -> Unit = {}

) {
    val state by viewModel.state.collectAsState()
    BackHandler(onBack = onBack)
    // The purchase lambda is rebuilt whenever state changes, so its guard always reads the current
    // state. Clicks do nothing while the state is loading or when blocksSubscriptionPurchase
    // returns true for the current subscription. Otherwise the plan is recorded in the view model
    // before onPurchase runs.
    val purchase = remember(viewModel, onPurchase, state) {
        { plan: String ->
            if (!state.isLoading && !state.current.blocksSubscriptionPurchase()) {
                viewModel.selectPlan(plan)
                onPurchase(plan)
            }
        }
    }
    NeonSubscriptionPlans(
        state = state,
        onRecentOrder = onCancel,
        paymentConfig = paymentConfiguration,
        expandedPlan = selectedPlan,
        paymentBusy = showBanner,
        onPayment = onPlanClick,
        onChoose = purchase
    )
}
