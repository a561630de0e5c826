/*
 * Renders one mood-based discovery result as a lazy-list item. It shows a header worded by the
 * item's position and filters, then either an empty-result message or a row of items. Choosing an
 * item's explanation writes it into the caller-owned whyItem state.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.MoodDiscovery
import com.example.streamingapp.domain.model.CatalogFilter

private class MoodDiscoverySection(
    private val reverseIndex: Int,
    private val discovery: MoodDiscovery,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val whyItem: MutableState<DiscoveryItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionHeader(
            title = if (reverseIndex == 0) "پیشنهادهای حال‌وهوایی" else "کشف پیشین با حال‌وهوا",
            subtitle = if (discovery.filter == CatalogFilter()) {
                "بر پایهٔ ترکیب حس‌ها و شدت انتخابی تو"
            } else {
                "بر پایهٔ ترکیب حس‌ها و فیلترهای تو"
            }
        )
        if (discovery.items.isEmpty()) {
            SectionError("با این حس‌ها و فیلترها عنوانی پیدا نشد")
        } else {
            DiscoveryItemsRow(
                items = discovery.items,
                state = state,
                viewModel = viewModel,
                onOpenContent = onOpenContent,
                onWhyItem = { whyItem.value = it }
            )
        }
    }
}
