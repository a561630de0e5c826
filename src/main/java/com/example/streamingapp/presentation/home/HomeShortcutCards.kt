/*
 * Hides some home shortcuts based on feature flags and lays out the rest as a horizontally
 * scrolling row of tappable tiles, each showing an icon and a label. HomeShortcutCards reads the
 * posts-and-reels flag from LocalChatAccessPolicy and passes it, with the caller's social flag, to
 * visibleHomeShortcuts. It then sizes every tile from the measured width. A tap passes the chosen
 * shortcut back through onOpen, and the only state kept here is the row's scroll position.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy

/**
 * The result keeps the enum's declaration order, and only two entries are gated by flags. For
 * example, when both flags are false, NEARBY_TASTES and SHORT_VIDEOS drop out and every other
 * shortcut still shows.
 */
fun visibleHomeShortcuts(
    socialEnabled: Boolean,
    postsReelsEnabled: Boolean,
): List<HomeShortcut> = HomeShortcut.entries.filter { shortcut ->
    when (shortcut) {
        HomeShortcut.NEARBY_TASTES -> socialEnabled
        HomeShortcut.SHORT_VIDEOS -> postsReelsEnabled
        else -> true
    }
}

@Composable
fun HomeShortcutCards(
    socialEnabled: Boolean,
    onOpen: (HomeShortcut) -> Unit,
) {
    val shortcuts = visibleHomeShortcuts(
        socialEnabled = socialEnabled,
        postsReelsEnabled = LocalChatAccessPolicy.current.postsReelsEnabled,
    )
    // BoxWithConstraints exposes maxWidth, which the tile width below is calculated from.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .testTag("home-shortcuts"),
    ) {
        // Subtracts the 12.dp horizontal padding that the Row applies on each side.
        val availableWidth = maxWidth - 24.dp
        // Shares the remaining width equally among the tiles, with a floor of 72.dp. For example,
        // 360.dp with 5 shortcuts gives 336 / 5 = 67.2.dp, which is raised to 72.dp, so the tiles
        // need 360.dp of content and the row scrolls.
        val itemWidth = ((availableWidth / shortcuts.size)
            .coerceAtLeast(72.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each tile gets a test tag built from its enum name. Because clickable comes before
            // padding, the whole tile width is the touch target.
            shortcuts.forEach { shortcut ->
                Column(
                    modifier = Modifier
                        .width(itemWidth)
                        .heightIn(min = 70.dp)
                        .clickable(role = Role.Button) { onOpen(shortcut) }
                        .testTag("home-shortcut-${shortcut.name}")
                        .padding(horizontal = 3.dp, vertical = 5.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (shortcut == HomeShortcut.SHORT_VIDEOS) {
                        // This icon is loaded through Coil instead of painterResource.
                        AsyncImage(
                            model = shortcut.iconRes,
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        // The title text below labels the tile, so the icon has no content
                        // description.
                        Image(
                            painter = painterResource(shortcut.iconRes),
                            contentDescription = null,
                            modifier = Modifier.size(36.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                    // Limiting the title to two lines with an ellipsis keeps long titles inside
                    // the fixed tile width.
                    Text(
                        text = shortcut.title,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
