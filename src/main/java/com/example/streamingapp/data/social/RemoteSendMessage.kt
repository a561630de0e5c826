/*
 * Body of an outgoing message, where only content is required because type defaults to "text".
 */
package com.example.streamingapp.data.social

data class RemoteSendMessage(
    val type: String = "text",
    val content: String
)
