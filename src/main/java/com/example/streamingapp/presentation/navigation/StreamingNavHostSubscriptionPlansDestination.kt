/*
 * Builds the subscription-plans destination of the nav host. It gets a SubscriptionViewModel,
 * reloads plans whenever the paid revision changes, and wires the screen's callbacks to state
 * holders owned outside this class. A plan tap passes an auth check and then runs
 * PlanPurchaseLaunch, which is handed paymentPlanState. While that holder has a plan id, a method
 * tap is routed to card payment, an external link or PaymentMethodLaunch. A non-null
 * paymentPlanState means a method selection is open, and paymentBusyState blocks further method
 * launches while it is true.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.payment.PaymentConfiguration
import com.example.streamingapp.data.payment.WebCheckoutLinks
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.payment.WebPaymentMethod
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.presentation.profile.SubscriptionPlansScreen
import com.example.streamingapp.presentation.profile.SubscriptionViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the collaborators and shared state holders for this destination so invoke only reads them;
 * the MutableState fields are written here by the callbacks but owned by whoever constructs this
 * class.
 */
internal class StreamingNavHostSubscriptionPlansDestination(
    private val webCheckout: WebCheckoutRepository,
    private val paidRevisionState: MutableIntState,
    private val paymentPlanState: MutableState<String?>,
    private val navController: NavHostController,
    private val mainState: State<StreamingUiState>,
    private val eventRetryScope: CoroutineScope,
    private val authStore: AuthStore,
    private val paymentToken: String,
    private val paymentBusyState: MutableState<Boolean>,
    private val paymentConfigState: State<PaymentConfiguration?>,
    private val context: Context,
    private val resultOrderState: MutableState<String?>,
    private val subscriptionRepo: NetworkSubscriptionRepository,
    private val recentPaymentOrderState: State<String?>,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Obtained through viewModel() from the current ViewModelStoreOwner, so recomposition
        // reuses the same instance; the factory is only used when the instance is first created
        // from subscriptionRepo.
        val viewModel: SubscriptionViewModel =
            viewModel<SubscriptionViewModel>(
                factory =
                    SubscriptionViewModelFactory(
                        subscriptionRepo,
                    ),
            )
        // Remembered so LaunchedEffect receives the same block across recompositions; a new block
        // is built only when webCheckout, the state holder or the viewModel is replaced.
        val loadSubscriptionPlans: suspend CoroutineScope.() -> Unit =
            remember(
                this@StreamingNavHostSubscriptionPlansDestination.webCheckout,
                paidRevisionState,
                viewModel,
            ) {
                SubscriptionPlansLoad(
                    webCheckout = webCheckout,
                    viewModel = viewModel,
                    paidRevisionState = paidRevisionState,
                )
            }
        // Keyed on paidRevisionState.intValue, so a bump such as 3 to 4 cancels any running load
        // and starts loadSubscriptionPlans again; reading intValue here also subscribes this
        // composable to that change.
        LaunchedEffect(
            this@StreamingNavHostSubscriptionPlansDestination.webCheckout,
            paidRevisionState.intValue,
            loadSubscriptionPlans,
        )
        val recentOrderId: String? =
            recentPaymentOrderState.value
        // Null rather than a no-op lambda when there is no recent order, so the screen gets no
        // handler at all. It is not remembered because it captures the current recentOrderId.
        val onRecentOrderClick: (() -> Unit)? =
            if (recentOrderId == null) {
                null
            } else {
                {
                    onRecentOrderOpened(
                        recentOrderId = recentOrderId,
                        resultOrderState = resultOrderState,
                    )
                }
            }
        // Reading these three values during composition makes the screen recompose when the
        // configuration, the open plan selection or the busy flag changes.
        val paymentConfiguration: PaymentConfiguration? =
            paymentConfigState.value
        val checkoutPlanId: String? =
            paymentPlanState.value
        val processingMethod: Boolean =
            paymentBusyState.value
        // Each callback below is remembered with the objects it captures as keys, so the screen
        // sees stable lambdas that are only rebuilt when one of those objects is replaced.
        val onBack: () -> Unit =
            remember(
                paymentPlanState,
                this@StreamingNavHostSubscriptionPlansDestination.navController,
            ) {
                {
                    onPaymentPlanDismissed(
                        navController = navController,
                        paymentPlanState = paymentPlanState,
                    )
                }
            }
        // Login status is read from mainState.value when the tap happens, not when the lambda was
        // made, so a login completed later is still seen.
        val onPurchasePlan: (String) -> Unit =
            remember(
                this@StreamingNavHostSubscriptionPlansDestination.navController,
                this@StreamingNavHostSubscriptionPlansDestination.eventRetryScope,
                this@StreamingNavHostSubscriptionPlansDestination.mainState,
                this@StreamingNavHostSubscriptionPlansDestination.webCheckout,
                authStore,
                paymentToken,
                paymentPlanState,
            ) {
                { planId: String ->
                    onPlanSelected(
                        navController = navController,
                        eventRetryScope = eventRetryScope,
                        mainState = mainState,
                        webCheckout = webCheckout,
                        authStore = authStore,
                        paymentToken = paymentToken,
                        paymentPlanState = paymentPlanState,
                        planId = planId,
                    )
                }
            }
        val onPaymentMethodClick: (String) -> Unit =
            remember(
                paymentPlanState,
                paymentBusyState,
                this@StreamingNavHostSubscriptionPlansDestination.navController,
                paymentConfigState,
                context,
                this@StreamingNavHostSubscriptionPlansDestination.eventRetryScope,
                this@StreamingNavHostSubscriptionPlansDestination.webCheckout,
                resultOrderState,
            ) {
                { methodId: String ->
                    onPaymentMethodSelected(
                        navController = navController,
                        context = context,
                        eventRetryScope = eventRetryScope,
                        paymentPlanState = paymentPlanState,
                        paymentBusyState = paymentBusyState,
                        paymentConfigState = paymentConfigState,
                        webCheckout = webCheckout,
                        resultOrderState = resultOrderState,
                        methodId = methodId,
                    )
                }
            }
        SubscriptionPlansScreen(
            viewModel,
            onBack,
            onPurchasePlan,
            onRecentOrderClick,
            paymentConfiguration,
            checkoutPlanId,
            processingMethod,
            onPaymentMethodClick,
        )
    }

    // Back first closes an open payment-method selection, otherwise leaves the screen.
    private fun onPaymentPlanDismissed(
        navController: NavHostController,
        paymentPlanState: MutableState<String?>,
    ) {
        if (
            paymentPlanState.value !=
            null
        ) {
            paymentPlanState.value = null
        } else {
            navController.popBackStack()
        }
    }

    /**
     * Only writes the order id into resultOrderState; whatever displays the order reacts to that
     * state change.
     */
    private fun onRecentOrderOpened(
        recentOrderId: String,
        resultOrderState: MutableState<String?>,
    ) {
        resultOrderState.value = recentOrderId
    }

    /**
     * Acts only while a plan selection is open and no method launch is running; both guards return
     * without feedback.
     */
    private fun onPaymentMethodSelected(
        navController: NavHostController,
        context: Context,
        eventRetryScope: CoroutineScope,
        paymentPlanState: MutableState<String?>,
        paymentBusyState: MutableState<Boolean>,
        paymentConfigState: State<PaymentConfiguration?>,
        webCheckout: WebCheckoutRepository,
        resultOrderState: MutableState<String?>,
        methodId: String,
    ) {
        // With no open selection the tap is stale, for example after back has cleared it, so
        // nothing happens.
        val planId: String =
            paymentPlanState.value ?: return
        // Rejects a second tap while the busy flag set below is still true.
        if (
            paymentBusyState.value
        ) {
            return
        }
        // Card transfer does not depend on the payment configuration. The selection is closed
        // before navigating, so it is not still open when the user comes back, and the plan id
        // goes into the route.
        if (methodId == "card_transfer") {
            paymentPlanState.value = null
            navController.navigate(
                route = AppRoute.CardPayment.create(
                    planId,
                ),
            )
            return
        }
        // Only ids that compatibleMethods() returns can launch; an unknown id or a configuration
        // that is not loaded yet ends the tap silently.
        val method: WebPaymentMethod =
            paymentConfigState.value?.compatibleMethods()?.firstOrNull {
                it.id == methodId
            } ?: return
        // External links never set the busy flag. The selection is closed only when openExternal
        // reports success; otherwise a short toast appears and the selection stays open for
        // another choice.
        if (method.type == "external_link") {
            if (
                WebCheckoutLinks.openExternal(
                    context,
                    method.destinationUrl,
                    planId,
                )
            ) {
                paymentPlanState.value = null
            } else {
                Toast.makeText(
                    context,
                    "باز کردن صفحهٔ پرداخت ممکن نیست.",
                    Toast.LENGTH_SHORT,
                ).show()
            }
            return
        }
        // Set synchronously before launching, so a second tap that arrives before the coroutine
        // starts is already rejected by the busy guard. The launched block gets the state holders
        // it needs to report its result.
        paymentBusyState.value = true
        eventRetryScope.launch(
            block =
                PaymentMethodLaunch(
                    webCheckout = webCheckout,
                    planId = planId,
                    methodId = methodId,
                    context = context,
                    paymentPlanState = paymentPlanState,
                    resultOrderState = resultOrderState,
                    paymentBusyState = paymentBusyState,
                ),
        )
    }

    private fun onPlanSelected(
        navController: NavHostController,
        eventRetryScope: CoroutineScope,
        mainState: State<StreamingUiState>,
        webCheckout: WebCheckoutRepository,
        authStore: AuthStore,
        paymentToken: String?,
        paymentPlanState: MutableState<String?>,
        planId: String,
    ) {
        // A logged-out user is sent to the login route through navigateSingleTop instead of
        // starting a purchase.
        if (
            requiresAuthentication(
                mainState.value.isLoggedIn,
                ProtectedFeature.SUBSCRIPTION_PURCHASE,
            )
        ) {
            navController.navigateSingleTop(
                AppRoute.Login.route,
            )
        } else {
            // PlanPurchaseLaunch receives paymentPlanState, the holder whose non-null value opens
            // the method selection.
            eventRetryScope.launch(
                block =
                    PlanPurchaseLaunch(
                        webCheckout = webCheckout,
                        authStore = authStore,
                        paymentToken = paymentToken,
                        planId = planId,
                        paymentPlanState = paymentPlanState,
                    ),
            )
        }
    }
}
