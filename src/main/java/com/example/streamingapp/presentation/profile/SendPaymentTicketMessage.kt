/*
 * Posts a message, with an optional file, to a payment ticket, then reloads the thread so it shows
 * the reply; a failed post throws before reloading.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.data.remote.PaymentSupportThread
import okhttp3.MultipartBody

private suspend fun sendPaymentTicketMessage(
    api: CardPaymentApi,
    ticketId: String,
    message: String,
    file: MultipartBody.Part?,
    thread: androidx.compose.runtime.MutableState<PaymentSupportThread?>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    api.message(ticketId, body(message), file)
    loadPaymentTicket(api, ticketId, thread, error)
}
