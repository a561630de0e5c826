/*
 * Draws the overlays on a title card's artwork inside the caller's Box: an optional badge pinned
 * top-start and, top-end, an icon button that opens a dropdown of item actions. The menu's open
 * flag is a MutableState owned by the caller and shared by the button, the dismiss handler and the
 * menu items.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Box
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
