/*
 * Plain value holding one message's id, author and body text.
 */
package com.example.streamingapp.data.remote

data class PaymentSupportMessage(
    val id: String,
    val author: String,
    val body: String
)
