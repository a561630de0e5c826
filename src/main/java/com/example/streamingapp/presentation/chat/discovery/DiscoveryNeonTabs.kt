/*
 * Draws the discovery sections as a horizontally scrolling row of tabs, with arrow buttons at
 * either edge that show only while there is more to scroll in that direction. The caller owns the
 * selection: it passes in `selected`, and a tab click reports its section through `onSelect`.
 * Whenever `selected` or `sections` changes, an effect scrolls the row so the chosen tab is fully
 * in view. The arrow click handlers page the row by a fraction of its width on a remembered
 * coroutine scope. In right-to-left layouts the chevron icons are swapped so each arrow points the
 * way its side scrolls.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.GroupWork
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.presentation.chat.ChatDestinationTab
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

import kotlinx.coroutines.launch

/**
 * `label` and `badgeCount` are called once per tab on each composition, and `badgeCount` gives
 * every tab a count of zero unless the caller supplies one.
 */
@Composable
internal fun DiscoveryNeonTabs(
    sections: List<DiscoverySection>,
    selected: DiscoverySection,
    label: (DiscoverySection) -> String,
    onSelect: (DiscoverySection) -> Unit,
    badgeCount: (DiscoverySection) -> Int = { 0 },
) {
    // `indexOf` returns -1 when `selected` is not in `sections`, and clamping turns that into 0,
    // so the row then starts at the first tab.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = sections.indexOf(selected).coerceAtLeast(0))
    // The arrow clicks need this scope because `animateScrollBy` suspends and a click handler is
    // not a coroutine.
    val scope = rememberCoroutineScope()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Bring the selected tab into view unless it is already fully visible.
    LaunchedEffect(selected, sections) {
        val selectedIndex = sections.indexOf(selected)
        if (selectedIndex < 0) return@LaunchedEffect
        // Only tabs that are currently laid out appear in `visibleItemsInfo`, so an off-screen tab
        // gives null and counts as not visible.
        val selectedItem = listState.layoutInfo.visibleItemsInfo.find { it.index == selectedIndex }
        // The tab must fit entirely inside the viewport. For example, with a viewport of 0..360
        // px, a tab at offset 300 with size 112 ends at 412 and triggers a scroll.
        val isVisible = selectedItem != null &&
            selectedItem.offset >= listState.layoutInfo.viewportStartOffset &&
            selectedItem.offset + selectedItem.size <= listState.layoutInfo.viewportEndOffset
        if (!isVisible) listState.animateScrollToItem(selectedIndex)
    }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The row is inset by this width on both sides, and each arrow button is this wide, so the
        // buttons sit in the gutters instead of over the tabs.
        val arrowSpace = 40.dp
        LazyRow(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = arrowSpace),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // LazyRow rejects duplicate keys, so every section name must be unique; keying by name
            // keeps each tab's state tied to its section when the list is reordered.
            items(sections.size, key = { sections[it].name }) { index ->
                val section = sections[index]
                ChatDestinationTab(
                    label = label(section),
                    icon = when (section) {
                        DiscoverySection.NEARBY_TASTES -> Icons.Outlined.PeopleOutline
                        DiscoverySection.ONLINE_WATCHERS -> Icons.Outlined.Groups
                        DiscoverySection.COMPATIBLE_PEOPLE -> Icons.Outlined.GraphicEq
                        DiscoverySection.FOLLOWERS -> Icons.Outlined.PersonAdd
                        DiscoverySection.FOLLOWING_ACTIVITY -> Icons.Outlined.BookmarkBorder
                        DiscoverySection.PUBLIC_LISTS -> Icons.Outlined.PlaylistPlay
                        DiscoverySection.TRENDING_USERS -> Icons.Outlined.TrendingUp
                        else -> Icons.Outlined.GroupWork
                    },
                    selected = section == selected,
                    onClick = { onSelect(section) },
                    modifier = Modifier.width(IntrinsicSize.Max).widthIn(min = 112.dp).testTag("social-tab-${section.name}"),
                    notifications = badgeCount(section),
                )
            }
        }
        // This flag is observable state, so the button appears and disappears as the row scrolls;
        // at the very start of the row it is hidden.
        if (listState.canScrollBackward) {
            // Each click scrolls back by 80% of the viewport width, e.g. 320 px for a 400 px
            // viewport, so a fifth of the previous view stays on screen.
            IconButton(
                onClick = { scope.launch { listState.animateScrollBy(-listState.layoutInfo.viewportSize.width * 0.8f) } },
                modifier = Modifier.align(Alignment.CenterStart).width(arrowSpace).height(48.dp).testTag("social-tabs-previous"),
            ) { Icon(if (isRtl) Icons.Outlined.ChevronRight else Icons.Outlined.ChevronLeft, "تب\u200cهای قبلی", tint = LocalMovieBoxColors.current.socialAccent) }
        }
        // This mirrors the backward button, and it is hidden once the last tab is fully in view.
        if (listState.canScrollForward) {
            IconButton(
                onClick = { scope.launch { listState.animateScrollBy(listState.layoutInfo.viewportSize.width * 0.8f) } },
                modifier = Modifier.align(Alignment.CenterEnd).width(arrowSpace).height(48.dp).testTag("social-tabs-next"),
            ) { Icon(if (isRtl) Icons.Outlined.ChevronLeft else Icons.Outlined.ChevronRight, "تب\u200cهای بعدی", tint = LocalMovieBoxColors.current.socialAccent) }
        }
    }
}
