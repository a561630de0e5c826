/*
 * Holds one chat message whose sender may be null; voice fields are optional, with an empty
 * waveform by default. Sequence defaults to zero, and the read, edit, reply and shared-content
 * fields default to false or null.
 */
package com.example.streamingapp.domain.model.chat

data class ChatMessage(
    val publicUid: String,
    val chatPublicUid: String,
    val sender: ChatUser?,
    val type: ChatMessageType,
    val content: String,
    val createdAt: Long,
    val isMine: Boolean,
    val voiceUri: String? = null,
    val voiceDurationMs: Long? = null,
    val voiceWaveform: List<Int> = emptyList(),
    val sequence: Long = 0L,
    val clientMessageUid: String? = null,
    val isReadByPeer: Boolean = false,
    val isEdited: Boolean = false,
    val editedAt: Long? = null,
    val replyTo: ChatReplyPreview? = null,
    val sharedContent: SharedContentPreview? = null
)
