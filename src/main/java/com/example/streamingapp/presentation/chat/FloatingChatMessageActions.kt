/*
 * Decides which actions a chat message offers and shows them in a floating popup placed next to
 * the message. availableMessageActions builds the list from ownership and content, and
 * FloatingChatMessageActions renders that list in order. Each action gets a label, an icon, a
 * colour and one of the caller's callbacks. Both delete actions report through one callback, with
 * a Boolean telling them apart.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.Reply
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.domain.model.chat.ChatMessageType

/**
 * Receives a String key and an IntRect of bounds. Where no value is provided, the default lambda
 * silently discards both. Because it is a static local, providing a new value recomposes the whole
 * subtree below the provider.
 */
val LocalMessageActionBounds = staticCompositionLocalOf<(String, IntRect) -> Unit> { { _, _ -> } }

/**
 * Reply is always offered and always first. The other actions appear only for the user's own
 * messages, and in a fixed order, which is also the order of the buttons in the popup.
 */
fun availableMessageActions(message: ChatMessage): List<MessageAction> = buildList {
    add(MessageAction.REPLY)
    if (message.isMine) {
        // Edit needs a plain text message that has no shared content and for which chatPlaylistUid
        // returns null. Any one of these failing hides Edit while still allowing both deletes.
        if (
            message.type == ChatMessageType.TEXT &&
            message.sharedContent == null &&
            chatPlaylistUid(message.content) == null
        ) {
            add(MessageAction.EDIT)
        }
        add(MessageAction.DELETE_SELF)
        add(MessageAction.DELETE_BOTH)
    }
}

/**
 * Each action button only calls the matching callback. Dismissing the popup is left to the caller,
 * or happens through onDismissRequest when the user taps outside.
 */
@Composable
fun FloatingChatMessageActions(
    message: ChatMessage,
    anchor: IntRect?,
    onDismiss: () -> Unit,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onDelete: (Boolean) -> Unit,
) {
    // Converts the 12dp margin to pixels for the current density. It keys the provider below, so a
    // density change rebuilds the provider.
    val margin = with(LocalDensity.current) { 12.dp.roundToPx() }
    val provider = remember(anchor, margin) {
        // Aligns the popup with the message side, preferring above the anchor, and keeps it inside the window margins.
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // Uses the explicit anchor when one is given, and otherwise the bounds of the
                // popup's own anchor layout.
                val bounds = anchor ?: anchorBounds
                // Own messages line the popup's right edge up with the message's right edge, and
                // others line up the left edges.
                val preferredX = if (message.isMine) bounds.right - popupContentSize.width else bounds.left
                // The lower bound keeps the range valid, because coerceIn throws when max is below
                // min. If the popup is wider than the window minus both margins, x ends up pinned
                // at margin.
                val maxX = (windowSize.width - popupContentSize.width - margin).coerceAtLeast(margin)
                val x = preferredX.coerceIn(margin, maxX)
                val aboveY = bounds.top - popupContentSize.height - margin
                // Example with margin 36: top 100 and popup height 300 give aboveY = -236, which
                // is below 36. The popup then goes below the message, at bottom 250 + 36 = 286.
                val preferredY = if (aboveY >= margin) {
                    aboveY
                } else {
                    bounds.bottom + margin
                }
                // Clamps y the same way as x, so a tall popup near the bottom is pushed up but
                // never above the margin.
                val maxY = (windowSize.height - popupContentSize.height - margin).coerceAtLeast(margin)
                return IntOffset(x, preferredY.coerceIn(margin, maxY))
            }
        }
    }
    Popup(
        popupPositionProvider = provider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        Surface(
            modifier = Modifier.testTag("chat_message_actions_popup"),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
            shadowElevation = 12.dp,
        ) {
            Column(
                modifier = Modifier
                    .width(210.dp)
                    .padding(vertical = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                availableMessageActions(message).forEach { action ->
                    val title = when (action) {
                        MessageAction.REPLY -> "پاسخ"
                        MessageAction.EDIT -> "ویرایش"
                        MessageAction.DELETE_SELF -> "حذف برای من"
                        MessageAction.DELETE_BOTH -> "حذف دوطرفه"
                    }
                    val icon = when (action) {
                        MessageAction.REPLY -> Icons.Outlined.Reply
                        MessageAction.EDIT -> Icons.Outlined.Edit
                        MessageAction.DELETE_SELF -> Icons.Outlined.DeleteOutline
                        MessageAction.DELETE_BOTH -> Icons.Outlined.DeleteForever
                    }
                    // Both delete actions use the error colour to set them apart from the others.
                    val contentColor = if (action == MessageAction.DELETE_SELF || action == MessageAction.DELETE_BOTH) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    }
                    TextButton(
                        onClick = {
                            when (action) {
                                MessageAction.REPLY -> onReply()
                                MessageAction.EDIT -> onEdit()
                                // Passes false for "delete for me" and true for "delete for both".
                                MessageAction.DELETE_SELF -> onDelete(false)
                                MessageAction.DELETE_BOTH -> onDelete(true)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = contentColor,
                        ),
                    ) {
                        // The icon has no content description because the text beside it already
                        // names the action.
                        Icon(icon, contentDescription = null, modifier = Modifier.size(21.dp))
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = title,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws nothing when contentType is null or is not one of the three known values.
 */
@Composable
fun SharedReplyIcon(contentType: String?) {
    val icon = when (contentType) {
        "post" -> Icons.Outlined.Collections
        "reel" -> Icons.Outlined.Movie
        "playlist" -> Icons.Outlined.PlaylistPlay
        else -> null
    } ?: return
    Icon(
        icon,
        contentDescription = null,
        modifier = Modifier.size(18.dp).padding(end = 3.dp),
    )
}
