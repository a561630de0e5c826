/*
 * Request body carrying the new text of an edited message.
 */
package com.example.streamingapp.data.chat

data class EditTextMessageRequest(
    val content: String,
)
