/*
 * Builds a lazy-list contribution with one full-width row holding two equal-width actions for a
 * direct chat: mute and block. Applying the returned lambda to a LazyListScope adds a single item.
 * Each action's label, icon and highlight follow the chat's current flags. Clicks go straight to
 * the caller's toggle callbacks, and no state changes here.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material.icons.outlined.PersonAddAlt
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.presentation.theme.MovieBoxColors

/**
 * Nothing is emitted until the returned lambda runs on a LazyListScope, and details is captured
 * when it is created, so new flags need a new lambda.
 */
internal fun directChatManagementItem(
    details: ChatDetails,
    colors: MovieBoxColors,
    onToggleMute: () -> Unit,
    onToggleBlock: () -> Unit,
): LazyListScope.() -> Unit = {
    item {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A muted chat shows the unmute label and the active-notifications icon, highlighted
            // with socialAccent; otherwise it shows the mute label and the muted icon.
            ManagementAction(
                label = if (details.summary.isMuted) "فعال کردن صدا" else "بی‌صدا کردن",
                description = "تنظیم صدای گفتگو",
                icon = if (details.summary.isMuted) Icons.Outlined.NotificationsActive else Icons.Outlined.NotificationsOff,
                highlighted = details.summary.isMuted,
                color = colors.socialAccent,
                onClick = onToggleMute,
                modifier = Modifier.weight(1f),
            )
            // A blocked chat shows the unblock label and the add-person icon, highlighted with the
            // theme's error color.
            ManagementAction(
                label = if (details.blocked) "رفع مسدودی" else "مسدود کردن",
                description = "تنظیم مسدودی گفتگو",
                icon = if (details.blocked) Icons.Outlined.PersonAddAlt else Icons.Outlined.Block,
                highlighted = details.blocked,
                color = MaterialTheme.colorScheme.error,
                onClick = onToggleBlock,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
