/*
 * Renders one online watcher as a full-width card: the shared person header sits above a button
 * that asks to watch together with that watcher. The button is enabled only when three watcher
 * fields all agree, and its label depends on the request state alone.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.OnlineWatcher

@Composable
fun WatcherCard(
    watcher: OnlineWatcher,
    onOpenProfile: (String) -> Unit,
    onWatchRequest: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The watcher is always shown as online here, whatever the model holds.
        PersonCard(
            userUid = watcher.publicUserUid,
            displayName = watcher.displayName,
            avatarUrl = watcher.avatarUrl,
            reasonLabel = watcher.compatibilityLabel,
            activityLabel = watcher.currentTitle.title,
            isOnline = true,
            onOpenProfile = onOpenProfile,
            titles = emptyList(),
        )
        Button(
            onClick = remember(onWatchRequest, watcher) { { onWatchRequest(watcher.sessionPublicUid) } },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            enabled = watcher.canRequest && watcher.requestState == "available" && watcher.isAvailable,
        ) {
            // Only "pending" gets its own label; every other state shows the request text. A
            // watcher with canRequest false can therefore show the request label on a disabled
            // button.
            Text(
                when (watcher.requestState) {
                    "pending" -> "درخواست ارسال شده"
                    else -> "درخواست تماشای مشترک"
                },
            )
        }
    }
}
