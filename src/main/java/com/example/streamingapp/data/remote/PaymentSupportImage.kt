/*
 * Identifies a payment support image, optionally linked to a message.
 */
package com.example.streamingapp.data.remote

data class PaymentSupportImage(
    val id: String,
    val messageId: String? = null,
)
