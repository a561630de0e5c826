/*
 * Reply to opening or writing on a payment support ticket: the ticket's id.
 */
package com.example.streamingapp.data.remote

data class PaymentTicketCreated(
    val id: String,
)
