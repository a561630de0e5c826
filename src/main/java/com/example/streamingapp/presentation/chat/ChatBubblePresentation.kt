/*
 * Derives a chat bubble's colours from whether the message is the user's own, and builds the short
 * text shown for a quoted reply.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.ui.graphics.Color

import com.example.streamingapp.domain.model.chat.ChatMessageType
import com.example.streamingapp.domain.model.chat.ChatReplyPreview

/**
 * Both branches pass isDark = false and use the same text colour, so only background, secondary,
 * accent and reply tint differ between sides.
 */
fun telegramChatPalette(isMine: Boolean): ChatBubblePalette =
    if (isMine) {
        ChatBubblePalette(
            background = chatMessageBubbleColor(isMine = true, isSystem = false),
            text = Color(0xFFF8FAFC),
            secondary = Color(0xFFD8CBEA),
            accent = Color(0xFFC9B1FF),
            replyBackground = Color(0xFF553786),
        )
    } else {
        ChatBubblePalette(
            background = chatMessageBubbleColor(isMine = false, isSystem = false),
            text = Color(0xFFF8FAFC),
            secondary = Color(0xFFAAB6C9),
            accent = Color(0xFFA78BFA),
            replyBackground = Color(0xFF252C43),
        )
    }

fun chatReplyText(reply: ChatReplyPreview): String = reply.sharedTitle
    ?: when {
        reply.type == ChatMessageType.VOICE -> "پیام صوتی"
        chatPlaylistUid(reply.content) != null -> "پلی\u200Cلیست"
        else -> reply.content
    }

/**
 * isSystem is checked first, so a message that is both system and mine gets the system colour.
 */
fun chatMessageBubbleColor(isMine: Boolean, isSystem: Boolean): Color = when {
    isSystem -> Color(0xFF1B2034)
    isMine -> Color(0xFF452775)
    else -> Color(0xFF171D31)
}
