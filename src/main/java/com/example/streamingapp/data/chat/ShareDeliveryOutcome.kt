/*
 * Delivery status for one user uid; reason is null unless supplied.
 */
package com.example.streamingapp.data.chat

data class ShareDeliveryOutcome(
    val userUid: String,
    val status: String,
    val reason: String? = null,
)
