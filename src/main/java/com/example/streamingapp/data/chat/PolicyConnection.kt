/*
 * Groups a token, a subscription token and a channel name as plain strings.
 */
package com.example.streamingapp.data.chat

data class PolicyConnection(
    val token: String,
    val subscriptionToken: String,
    val channel: String,
)
