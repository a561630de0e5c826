/*
 * Chooses the label text for a watcher's request button from the watcher's state.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.OnlineWatcher

private class WatchRequestButtonLabel(
    private val watcher: OnlineWatcher,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            when {
                // The first matching check wins: a paired destination outranks direct joining, and
                // both outrank a pending request.
                watcher.pairedDestination != null -> "ورود به گفت‌وگو"
                watcher.canJoinDirectly -> "ورود مستقیم"
                watcher.requestState == "pending" -> "لغو درخواست"
                else -> "ارسال درخواست"
            },
        )
    }
}
