/*
 * Draws the overlays on a title card's artwork inside the caller's Box: an optional badge pinned
 * top-start and, top-end, an icon button that opens a dropdown of item actions. The menu's open
 * flag is a MutableState owned by the caller and shared by the button, the dismiss handler and the
 * menu items.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem

@Composable
internal fun BoxScope.DiscoveryTitleCardArtwork(
    item: DiscoveryItem,
    compact: Boolean,
    menuExpanded: MutableState<Boolean>,
    interaction: DiscoveryInteractionState,
    callbacks: DiscoveryCardCallbacks,
) {
    // Null or blank badges draw nothing; compact cards cap badge width at 54dp instead of 88dp.
    item.badge?.takeIf(String::isNotBlank)?.let { badge ->
        Surface(
            shape = RoundedCornerShape(5.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
            modifier = Modifier.align(Alignment.TopStart).padding(5.dp).widthIn(max = if (compact) 54.dp else 88.dp),
        ) { DiscoveryBadgeText(badge) }
    }
    Box(Modifier.align(Alignment.TopEnd)) {
        // Tapping only sets the shared flag to true; the DropdownMenu below shows whenever it
        // reads true.
        IconButton({ menuExpanded.value = true }, Modifier.size(48.dp)) { DiscoveryItemIcon(item) }
        DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
            // The same flag is handed to the items, so they receive the state that controls
            // whether this menu stays open.
            DiscoveryMenuItems(interaction, callbacks, item, menuExpanded)
        }
    }
}

@Composable
private fun DiscoveryBadgeText(badge: String) {
    Text(badge, fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp))
}

@Composable
private fun DiscoveryItemIcon(item: DiscoveryItem) {
    Icon(Icons.Filled.MoreVert, contentDescription = "گزینه‌های ${item.title}", tint = Color.White)
}

/** One menu entry per poster action; choosing an entry closes the menu before running it. */
@Composable
private fun DiscoveryMenuItems(
    interaction: DiscoveryInteractionState,
    callbacks: DiscoveryCardCallbacks,
    item: DiscoveryItem,
    menuExpanded: MutableState<Boolean>,
) {
    discoveryPosterActions(interaction, callbacks).forEach { action ->
        DropdownMenuItem(
            text = { Text(action.label) },
            onClick = {
                menuExpanded.value = false
                action.invoke()
            },
            modifier = Modifier.testTag("discovery-menu-${item.content.contentKey}-${action.label}"),
        )
    }
}
