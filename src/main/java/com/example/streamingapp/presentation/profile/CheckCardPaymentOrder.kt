/*
 * Loads a card payment order by id into Compose state. Busy stays raised for the call's duration,
 * and any earlier error is cleared before a failure writes a new user-facing message.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.MutableState
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.data.remote.CardPaymentOrder
import java.util.concurrent.CancellationException

private suspend fun checkCardPaymentOrder(
    api: CardPaymentApi,
    orderId: String,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    order: MutableState<CardPaymentOrder?>,
) {
    busy.value = true
    error.value = null
    try {
        order.value = api.check(orderId)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine actually stops instead of showing up as an
        // error message.
        throw e
    } catch (e: Exception) {
        error.value = persianUserError(e)
    } finally {
        busy.value = false
    }
}
