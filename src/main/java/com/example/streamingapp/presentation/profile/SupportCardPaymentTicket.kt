/*
 * Opens a support ticket for a payment order with an optional file attachment, then passes the
 * created ticket's id to onTicket.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.data.remote.CardPaymentApi
import okhttp3.MultipartBody

private suspend fun supportCardPaymentTicket(
    api: CardPaymentApi,
    orderId: String,
    subject: String,
    message: String,
    file: MultipartBody.Part?,
    onTicket: (String) -> Unit,
) {
    val created = api.support(orderId, body(subject), body(message), file)
    onTicket(created.id)
}
