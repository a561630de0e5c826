/*
 * Renders the discovery content tabs as a lazy-list item. It reads the selected tab from
 * caller-owned MutableState and writes taps back to it, and it passes the posts-and-reels flag
 * through unchanged.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ContentTabsItem(
    private val postsReelsEnabled: Boolean,
    private val contentTab: MutableState<DiscoveryContentTab>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DiscoveryReferenceTabs(
            tab = contentTab.value,
            postsReelsEnabled = postsReelsEnabled,
            onTab = { contentTab.value = it }
        )
    }
}
