/*
 * Draws one row of a lazy list of live sessions as a filled, full-width button. A tap hands the
 * session's publicUid to onOpenLive, and LiveViewerLabel draws the label.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.PublicLiveSession

private class CinemaHubLiveItem32(
    private val items: List<PublicLiveSession>,
    private val onOpenLive: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val session = items[index]
            Button(
                onClick = { onOpenLive(session.publicUid) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                content = { LiveViewerLabel(session) }
            )
        }
}
