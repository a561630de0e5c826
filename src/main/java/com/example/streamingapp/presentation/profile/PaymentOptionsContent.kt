/*
 * Passes the payment configuration, busy flag and payment callback unchanged to
 * PlanPaymentOptions, adding no layout or logic of its own.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.Composable

import com.example.streamingapp.data.payment.PaymentConfiguration

@Composable
internal fun PaymentOptionsContent(
    paymentConfig: PaymentConfiguration?,
    paymentBusy: Boolean,
    onPayment: (String) -> Unit,
) {
    PlanPaymentOptions(
        configuration = paymentConfig,
        busy = paymentBusy,
        onPayment = onPayment,
    )
}
