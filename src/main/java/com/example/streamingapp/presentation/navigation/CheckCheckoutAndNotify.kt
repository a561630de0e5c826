/*
 * Asks the repository for the status of order id and ignores the result. Only a failure is
 * surfaced, as a short toast, while cancellation still reaches the caller.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.widget.Toast
import com.example.streamingapp.data.payment.WebCheckoutRepository
import java.util.concurrent.CancellationException

internal suspend fun checkCheckoutAndNotify(
    webCheckout: WebCheckoutRepository,
    id: String,
    context: Context,
) {
    try {
        webCheckout.check(id)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        Toast.makeText(context, "وضعیت دریافت نشد.", Toast.LENGTH_SHORT).show()
    }
}
