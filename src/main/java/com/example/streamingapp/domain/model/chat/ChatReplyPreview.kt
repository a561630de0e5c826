package com.example.streamingapp.domain.model.chat

/** Preview aplanado del mensaje al que se respondió. */
data class ChatReplyPreview(
    val publicUid: String,
    val senderDisplayName: String,
    val type: ChatMessageType,
    val content: String,
    val sharedKind: String? = null,
    val sharedTitle: String? = null,
)
