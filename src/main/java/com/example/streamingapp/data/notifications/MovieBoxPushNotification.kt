/*
 * A push message that passed parsing; payload and metadata remain unparsed JSON text.
 */
package com.example.streamingapp.data.notifications

data class MovieBoxPushNotification(
    val category: String,
    val type: String,
    val payloadJson: String,
    val deepLink: String,
    val metadataJson: String,
    val timestamp: String
)
