/*
 * The live groups pane: the groups watching something together right now, each drawn by
 * LiveGroupsItemContent, or an empty state.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.PublicLiveSession

/** Groups watching something live right now; a tap opens the live session. */
@Composable
internal fun LiveGroups(sessions: List<PublicLiveSession>, onOpen: (String) -> Unit) {
    if (sessions.isEmpty()) {
        DiscoveryEmptyState("پخش زنده‌ای نیست", "گروه‌ها وقتی با هم تماشا کنند اینجا می‌آیند.")
        return
    }
    val content = LiveGroupsItemContent(sessions, onOpen)
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        items(sessions.size, key = { sessions[it].publicUid }) { content(this, it) }
    }
}
