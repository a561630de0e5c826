/*
 * Wraps a list of remote messages, which defaults to empty when absent.
 */
package com.example.streamingapp.data.social

data class RemoteMessagesResponse(val data: List<RemoteMessage> = emptyList())
