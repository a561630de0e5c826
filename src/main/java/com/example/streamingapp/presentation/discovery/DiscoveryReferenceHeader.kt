/*
 * Draws the top of the discovery screen: a header bar with a title and action buttons, then a row
 * of tab chips. Both composables are stateless. The caller holds the current DiscoveryContentTab,
 * passes it to both, and updates it when DiscoveryReferenceTabs reports a tap through onTab. In
 * the header, each action appears only when its callback is non-null, except playlists, which
 * always shows. The chips come from discoveryVisibleTabs, which removes the posts tab when
 * postsReelsEnabled is false.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicPalette

/**
 * Header bar whose optional callbacks decide which buttons appear. moodHeader is a slot that is
 * composed below the bar for every tab except POSTS.
 */
@Composable
fun DiscoveryReferenceHeader(
    tab: DiscoveryContentTab,
    onPlaylists: () -> Unit,
    onSearch: (() -> Unit)?,
    onProfile: (() -> Unit)? = null,
    avatarUrl: String? = null,
    onNotifications: (() -> Unit)? = null,
    hasUnreadNotifications: Boolean = false,
    moodHeader: @Composable () -> Unit
) {
    // statusBarsPadding keeps the bar below the system status bar. Vertical padding is zero, so
    // the tab row below it controls the spacing.
    Column(
        modifier = Modifier
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // heightIn gives a minimum height of 52dp, so the row keeps its height even when every
        // optional button is hidden.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f makes the title take all the free width, which pushes the icon buttons to
            // the end of the row.
            Text(
                text = "اکتشاف",
                modifier = Modifier.weight(1f),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            if (onNotifications != null) {
                IconButton(onClick = onNotifications) {
                    // A Box is used so the unread dot can be layered over the bell icon.
                    Box(contentAlignment = Alignment.TopStart) {
                        Icon(
                            Icons.Outlined.Notifications,
                            contentDescription = "اعلان\u200cها",
                            modifier = Modifier.size(22.dp)
                        )
                        // The 5dp dot is aligned to the box's top end. It only shows when a
                        // notifications callback exists and hasUnreadNotifications is true.
                        if (hasUnreadNotifications) {
                            Surface(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .size(5.dp),
                                shape = androidx.compose.foundation.shape.CircleShape,
                                color = CinematicPalette.accentLight
                            ) {}
                        }
                    }
                }
            }
            if (onProfile != null) {
                IconButton(onClick = onProfile) {
                    // isNullOrBlank treats null, an empty string and whitespace alike, so a blank
                    // URL falls back to the person icon. No image request is made in that case.
                    if (!avatarUrl.isNullOrBlank()) {
                        MovieBoxImage(
                            "header-avatar",
                            remoteUrl = avatarUrl,
                            title = "پروفایل",
                            modifier = Modifier
                                .size(30.dp)
                                .clip(androidx.compose.foundation.shape.CircleShape)
                        )
                    } else {
                        // Same 30dp circle as the avatar, so the button keeps its size whichever
                        // branch is drawn.
                        Surface(
                            modifier = Modifier.size(30.dp),
                            shape = androidx.compose.foundation.shape.CircleShape,
                            color = CinematicPalette.surface
                        ) {
                            Icon(Icons.Filled.Person, contentDescription = "پروفایل", modifier = Modifier.padding(6.dp))
                        }
                    }
                }
            }
            // Playlists has no null check and is always shown.
            IconButton(onClick = onPlaylists) {
                Icon(Icons.Outlined.Bookmark, contentDescription = "لیست‌ها")
            }
            if (onSearch != null) {
                IconButton(onClick = onSearch) {
                    Icon(Icons.Outlined.Search, contentDescription = "جستجو")
                }
            }
        }
        // For POSTS the mood section is skipped entirely, so the header is shorter on that tab.
        if (tab != DiscoveryContentTab.POSTS) {
            moodHeader()
        }
    }
}

/**
 * Chip row for switching tabs. Selection is decided only by comparing each chip with tab.
 */
@Composable
fun DiscoveryReferenceTabs(
    tab: DiscoveryContentTab,
    postsReelsEnabled: Boolean = true,
    onTab: (DiscoveryContentTab) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Chips follow the enum's declaration order. If tab is not in the visible list, such as
        // POSTS while posts are disabled, no chip looks selected.
        discoveryVisibleTabs(postsReelsEnabled).forEach { item ->
            val emphasisWeight = when (item) {
                DiscoveryContentTab.ALL -> 0.7f
                DiscoveryContentTab.PLAYLISTS -> 1.3f
                else -> 1f
            }
            // The selected semantics lets accessibility services announce which chip is active,
            // along with the colour change.
            Surface(
                onClick = { onTab(item) },
                modifier = Modifier
                    .weight(emphasisWeight)
                    .heightIn(min = 42.dp)
                    .semantics { selected = tab == item },
                shape = RoundedCornerShape(10.dp),
                color = if (tab == item) CinematicPalette.accentLight else CinematicPalette.surface
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // With softWrap off and a single line, long labels end in an ellipsis instead
                    // of wrapping. This keeps every chip the same height.
                    Text(
                        text = item.label,
                        color = if (tab == item) CinematicPalette.background else CinematicPalette.textSecondary,
                        fontSize = 12.sp,
                        softWrap = false,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

// The posts tab is only offered when posts/reels are enabled.
fun discoveryVisibleTabs(postsReelsEnabled: Boolean): List<DiscoveryContentTab> =
    DiscoveryContentTab.entries.filterNot { !postsReelsEnabled && it == DiscoveryContentTab.POSTS }
