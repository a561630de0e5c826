/*
 * Emits one lazy-list item: a horizontally scrolling row of five pill tabs for chat info, with the
 * tab equal to visibleTab drawn as selected.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.streamingapp.presentation.theme.CinematicPillTab

internal fun chatInfoTabsItem(
    visibleTab: ChatInfoTab,
    onSelectTab: (ChatInfoTab) -> Unit,
): LazyListScope.() -> Unit = {
    item {
        // Horizontal scrolling lets the tabs run past narrow screens, and the scroll state is
        // remembered within the item.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This list fixes the tabs' order and labels. A click only calls onSelectTab, so the
            // highlight moves only after the caller passes a new visibleTab.
            listOf(
                ChatInfoTab.HOME to "خانه",
                ChatInfoTab.ACTIVITY to "فعالیت",
                ChatInfoTab.WATCHED to "تماشاشده",
                ChatInfoTab.TO_WATCH to "برای تماشا",
                ChatInfoTab.POSTS to "پست‌ها",
            ).forEach { (tab, label) ->
                CinematicPillTab(label, visibleTab == tab, { onSelectTab(tab) }, Modifier, false)
            }
        }
    }
}
