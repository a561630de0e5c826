/*
 * Renders the lazy-list section built from recently viewed titles. It draws a header whose action
 * asks for all recommendations under the "recent_details" key, a reload button while that key is
 * in sectionErrors, and a row of items when the feed holds any. Choosing an item's explanation
 * writes that item into whyItemState, which the caller owns.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.presentation.components.SectionReloadButton
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.discovery.TrendScope

@Composable
internal fun LazyItemScope.RecentDetailsSectionItem(
    onAllRecommendations: (String, String) -> Unit,
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onOpenContent: (ContentReference) -> Unit,
    whyItemState: MutableState<DiscoveryItem?>,
) {
    CatalogSectionHeader(
        "از آخرین کشف\u200cهای تو",
        "عنوان\u200cهای مشابه فیلم\u200cها و سریال\u200cهایی که اخیراً بررسی کردی",
        {
            onAllRecommendations(
                "recent_details",
                "all"
            )
        },
    )
    // The literal "recent_details" links the header action, the error set, the reloading set and
    // reloadSection, so all of them must use the same key.
    if ("recent_details" in state.sectionErrors) {
        // Disabled while the section is already reloading
        SectionReloadButton(
            enabled = "recent_details" !in state.reloadingSections,
            onClick = {
                viewModel.reloadSection("recent_details")
            },
        )
    }
    // With an empty list only the header, and any reload button, is drawn.
    if (state.feed.recentDetails.isNotEmpty()) {
        DiscoveryItemsRow(
            state.feed.recentDetails,
            state,
            viewModel,
            onOpenContent,
            { discoveryItem: DiscoveryItem ->
                whyItemState.value = discoveryItem
            },
        )
    }
}

/** A section header with a trailing "see all" action. */
@Composable
fun CatalogSectionHeader(title: String, subtitle: String? = null, onSeeAll: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { SectionHeader(title, subtitle) }
        TextButton(onClick = onSeeAll, modifier = Modifier.padding(end = 8.dp)) { Text("همه موارد") }
    }
}
