/*
 * Draws two discovery-feed sections inside one lazy-list item from the current DiscoveryUiState: a
 * selected-recommendations block, then a personal-taste block. Opening an item goes through
 * onOpenContent, see-all buttons go through the two see-all callbacks, and reloads go through the
 * view model. Every "why" action writes the chosen item into the shared whyItem state, so whatever
 * reads that state reacts to the last item tapped.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.presentation.components.SectionReloadButton

internal class DiscoveryFeedItem(
    private val state: DiscoveryUiState,
    private val onAllRecommendations: (String, String) -> Unit,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val onAllDnaRecommendations: () -> Unit,
    private val whyItem: MutableState<DiscoveryItem?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null list and an empty list both skip the whole block, header and see-all button
        // included.
        state.feed.selectedRecommendations?.takeIf { it.isNotEmpty() }?.let { DnaRecommendations ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Weight 1f gives the header all the width the button leaves, which pushes the
                // see-all button to the row's end.
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    SectionHeader(
                        title = "فیلم و سریال‌هایی که احتمالاً دوست داشته باشی",
                        subtitle = "پیشنهادهای منتخب برای تو"
                    )
                }
                TextButton(onClick = onAllDnaRecommendations) { Text("همه موارد") }
            }
            DiscoveryItemsRow(
                items = DnaRecommendations,
                state = state,
                viewModel = viewModel,
                onOpenContent = onOpenContent,
                onShowWhy = { whyItem.value = it }
            )
        }
        // The section still shows with no items when a personal_taste error is recorded, so the
        // reload button has somewhere to appear.
        if (state.feed.personalTaste.isNotEmpty() || state.sectionErrors["personal_taste"] != null) {
            CatalogSectionHeader(
                title = "احتمالاً بپسندی",
                subtitle = "بر پایهٔ انتخاب‌ها و تماشای واقعی تو",
                onSeeAll = { onAllRecommendations("personal_taste", "all") }
            )
            if (state.sectionErrors.containsKey("personal_taste")) {
                SectionReloadButton(
                    enabled = "personal_taste" !in state.reloadingSections,
                    onClick = { viewModel.reloadSection("personal_taste") }
                )
            }
            // The first item gets the large featured card. With an empty list nothing is drawn
            // here.
            state.feed.personalTaste.firstOrNull()?.let { item ->
                FeaturedDiscoveryCard(
                    item = item,
                    callbacks = discoveryCallbacks(item, viewModel, onOpenContent) { whyItem.value = it }
                )
            }
            // With three items, item 0 is the card and items 1 and 2 fill this row. With a single
            // item, only the card appears.
            if (state.feed.personalTaste.size > 1) {
                Spacer(Modifier.height(10.dp))
                DiscoveryItemsRow(
                    items = state.feed.personalTaste.drop(1),
                    state = state,
                    viewModel = viewModel,
                    onOpenContent = onOpenContent,
                    onShowWhy = { whyItem.value = it }
                )
            }
        }
    }
}
