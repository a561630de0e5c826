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

internal class MoodDiscoverySection(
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
                onShowWhy = { whyItem.value = it }
            )
        }
    }
}

@Composable
fun SectionHeader(title: String, subtitle: String? = null) {
    Column(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        subtitle?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
fun SectionError(message: String) {
    Text(
        message,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
