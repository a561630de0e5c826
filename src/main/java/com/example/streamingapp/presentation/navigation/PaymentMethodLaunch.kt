/*
 * Starts a web checkout for a plan, opens the browser or falls back to the result state, and
 * always clears the busy flag. PaymentMethodLaunch is the block a payment-method tap launches.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.payment.WebCheckoutLinks
import com.example.streamingapp.data.payment.WebCheckoutRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class PaymentMethodLaunch(
    private val webCheckout: WebCheckoutRepository,
    private val planId: String,
    private val methodId: String,
    private val context: Context,
    private val paymentPlanState: MutableState<String?>,
    private val resultOrderState: MutableState<String?>,
    private val paymentBusyState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        beginCheckout(webCheckout, planId, methodId, context, paymentPlanState, resultOrderState, paymentBusyState)
}

private suspend fun beginCheckout(
    webCheckout: WebCheckoutRepository,
    plan: String,
    methodId: String,
    context: Context,
    paymentPlan: MutableState<String?>,
    resultOrder: MutableState<String?>,
    paymentBusy: MutableState<Boolean>
) {
    try {
        val reservation = webCheckout.begin(plan, methodId)
        val orderId = reservation?.orderId
        val checkoutUrl = reservation?.checkoutUrl
        when {
            // A null reservation also lands here, so online payment is treated as unavailable and
            // the plan selection is left as it is.
            orderId == null ->
                Toast.makeText(
                    context,
                    "پرداخت آنلاین در دسترس نیست.",
                    Toast.LENGTH_SHORT
                ).show()
            // If there is no URL or openBrowser returns false, the plan is cleared and the order
            // id is stored in resultOrder instead.
            checkoutUrl == null || !WebCheckoutLinks.openBrowser(context, checkoutUrl, orderId) -> {
                paymentPlan.value = null
                resultOrder.value = orderId
            }
            else -> paymentPlan.value = null
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a failed-checkout toast.
        throw e
    } catch (_: Exception) {
        Toast.makeText(
            context,
            "آغاز پرداخت انجام نشد. دوباره تلاش کنید.",
            Toast.LENGTH_SHORT
        ).show()
    } finally {
        paymentBusy.value = false
    }
}
