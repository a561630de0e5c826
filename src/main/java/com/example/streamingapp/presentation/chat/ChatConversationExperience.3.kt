/*
 * Draws the top bar of a chat conversation from a ChatDetails value, turning it into a display
 * identity once and feeding that to the avatar, title and status. The bar has three parts: the
 * back button, a weighted identity area, and a trailing group of actions. Callers supply every
 * click handler, so no state is held here. The info action can be reached from both the identity
 * area and its own button.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.presentation.components.MovieBoxImage

// The header bar of a conversation and the icon button used within it. The header lays out
// the back, identity, landscape and info controls around the chat avatar and title.

@Composable
internal fun ChatConversationHeader(
    details: ChatDetails,
    onBackClick: () -> Unit,
    onInfoClick: () -> Unit,
    onAvatarClick: () -> Unit,
    onLandscapeClick: () -> Unit,
    ) {
    // The identity is derived once per recomposition and supplies the avatar cache key, title,
    // status and image fallbacks used below.
    val identity = chatIdentity(details)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .heightIn(min = 64.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The back control comes first, so the Row places it at the start edge for the current
        // layout direction.
        ConversationHeaderIconButton(
            icon = { Icon(Icons.Filled.ArrowForward, "بازگشت به چت") },
            onClick = onBackClick,
            modifier = Modifier.testTag("conversation_back_icon"),
        )
        // Weight 1f makes the identity area take all the width left between the back button and
        // the trailing actions. The 48dp minimum height keeps it a full touch target.
        Row(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clickable(onClick = onInfoClick)
                .testTag("conversation_identity"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // The avatar has its own clickable inside the clickable row. A tap on the avatar is
            // handled by onAvatarClick, and a tap on the rest of the row is handled by
            // onInfoClick.
            MovieBoxImage(
                cacheKey = identity.stableKey,
                contentDescription = "تصویر ${identity.title}",
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onAvatarClick)
                    .testTag("conversation_avatar"),
                fallbackKey = identity.localImageKey,
                fallbackUrl = identity.imageUrl,
            )
            // Weighting the text column lets a long title or status be cut off with an ellipsis
            // instead of pushing the avatar aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = identity.title,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = identity.status,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The trailing actions are grouped so the optional landscape button sits beside the info
        // button without changing the weighted layout.
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
            // The landscape button is only offered while playback is open.
            if (details.playbackState?.isClosed == false) {
                // The check compares against false, so a null playbackState hides the button just
                // as a closed one does.
                ConversationHeaderIconButton(
                    icon = {
                        Icon(
                            imageVector = Icons.Outlined.PlayArrow,
                            contentDescription = "ورود در حالت افقی",
                        )
                    },
                    onClick = onLandscapeClick,
                    modifier = Modifier.testTag("conversation_landscape_icon"),
                )
            }
            // This button calls the same handler as the identity row, giving a second route to the
            // conversation details.
            ConversationHeaderIconButton(
                icon = { Icon(Icons.Outlined.Info, "جزئیات چت") },
                onClick = onInfoClick,
                modifier = Modifier.testTag("conversation_info_icon"),
            )
        }
    }
}

@Composable
private fun ConversationHeaderIconButton(
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    ) {
    // The caller's modifier is applied first, and the fixed 48dp size is added after it.
    IconButton(onClick = onClick, modifier = modifier.size(48.dp), content = { icon() })
}
