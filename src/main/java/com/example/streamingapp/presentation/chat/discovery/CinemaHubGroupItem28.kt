/*
 * Draws one row of a lazy list of public groups as a full-width outlined button with no border.
 * Tapping the button passes the group's id to onOpenGroup, and GroupMemberLabel supplies its
 * content.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.PublicGroupDiscovery

private class CinemaHubGroupItem28(
    private val items: List<PublicGroupDiscovery>,
    private val onOpenGroup: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, since the lookup does no bounds check.
            val discovery = items[index]
            OutlinedButton(
                onClick = { onOpenGroup(discovery.publicUid) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                border = null,
                content = { GroupMemberLabel(discovery) }
            )
        }
}
