/*
 * A realtime connection grant: the connect token and one subscription token for each channel, in
 * subscribe order.
 */
package com.example.streamingapp.data.chat

data class FeedConnectionResponse(
    val token: String,
    val subscriptions: List<Subscription> = emptyList(),
) {
    data class Subscription(
        val channel: String,
        val token: String,
    )
}
