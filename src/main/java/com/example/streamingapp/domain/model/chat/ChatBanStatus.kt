/*
 * Groups app, chat and group-suspension ban flags with an optional message.
 */
package com.example.streamingapp.domain.model.chat

data class ChatBanStatus(
    val appBanned: Boolean = false,
    val chatBanned: Boolean = false,
    val groupSuspended: Boolean = false,
    val message: String? = null,
)
