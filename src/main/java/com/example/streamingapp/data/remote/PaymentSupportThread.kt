/*
 * Holds one payment support thread with its messages and images.
 */
package com.example.streamingapp.data.remote

/**
 * Every field has a default, so PaymentSupportThread() with no arguments builds an empty thread.
 */
data class PaymentSupportThread(
    val id: String = "",
    val description: String = "",
    val phone: String = "",
    val help: String = "",
    val messages: List<PaymentSupportMessage> = emptyList(),
    val images: List<PaymentSupportImage> = emptyList()
)
