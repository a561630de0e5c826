/*
 * Describes one chat message with sender, type, content, timestamps, voice-note fields, read and
 * edit flags, reply preview and shared content; only publicUid, chatPublicUid, type, content and
 * createdAt lack defaults.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.SharedContentPreview
import com.google.gson.annotations.SerializedName

/**
 * Gson reads clientMessageUid from either its camelCase or snake_case key.
 */
data class ChatMessageDto(
    val publicUid: String,
    val chatPublicUid: String,
    val sender: ChatUserDto? = null,
    val type: String,
    val content: String,
    val createdAt: Long,
    val isMine: Boolean = false,
    val voiceUri: String? = null,
    val voiceDurationMs: Long? = null,
    val voiceWaveform: List<Int> = emptyList(),
    val sequence: Long = 0,
    @SerializedName(value = "clientMessageUid", alternate = ["client_message_uid"])
    val clientMessageUid: String? = null,
    val isReadByPeer: Boolean = false,
    val isEdited: Boolean = false,
    val editedAt: Long? = null,
    val replyTo: ChatReplyPreviewDto? = null,
    val sharedContent: SharedContentPreview? = null
)
