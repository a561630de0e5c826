/*
 * Draws a rounded, elevated banner for one in-app notification, with a text column and two
 * buttons. The open button's label comes from NoticeLabel, chosen by the notification type.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.InAppNotification

/**
 * Shows one label when type equals "chat_request" and another for every other type, including
 * unknown ones.
 */
@Composable
private fun RowScope.NoticeLabel(notice: InAppNotification) {
    Text(if (notice.type == "chat_request") "مشاهده درخواست" else "ورود به چت")
}

/** The root's banner of one in-app notification: its title and body, the button that closes it for later and the one that opens it. */
@Composable
internal fun InAppNotificationBanner(notice: InAppNotification, modifier: Modifier, onLater: () -> Unit, onOpen: () -> Unit) {
    // Status-bar padding comes first so the 12 dp margin is measured below the status bar.
    Surface(modifier.statusBarsPadding().padding(12.dp).fillMaxWidth(), RoundedCornerShape(16.dp), MaterialTheme.colorScheme.surfaceVariant, shadowElevation = 6.dp) {
        Row(Modifier.padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text the leftover width, so both buttons keep their natural
            // size.
            Column(Modifier.weight(1f)) {
                Text(notice.title, style = MaterialTheme.typography.titleSmall)
                // A blank body is skipped, leaving only the title.
                if (notice.body.isNotBlank()) Text(notice.body, style = MaterialTheme.typography.bodySmall)
            }
            // Both buttons only call the caller's callbacks; hiding the banner is up to the
            // caller.
            TextButton(onClick = onLater) { Text("بعداً") }
            TextButton(onClick = onOpen) { NoticeLabel(notice) }
        }
    }
}
