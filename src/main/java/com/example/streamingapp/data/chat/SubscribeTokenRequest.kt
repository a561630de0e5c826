/*
 * Request body asking for a subscription token for one named channel.
 */
package com.example.streamingapp.data.chat

data class SubscribeTokenRequest(val channel: String)
