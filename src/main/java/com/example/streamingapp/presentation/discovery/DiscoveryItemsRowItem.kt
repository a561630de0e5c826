/*
 * Renders one row of the discovery content list. Given the lazy list's scope and index, it picks
 * the item and looks up its interaction state and hidden status in DiscoveryUiState. It then
 * builds seven click handlers that tie the item to the view model or to the screen callbacks. Each
 * handler is stored in the composition and reused across recompositions until one of its inputs
 * changes. The item, its state and all the handlers then go to DiscoveryTitleCard.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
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

/*
 * Content row renderer with per-item callback wiring.
 */
class DiscoveryItemsRowItem(
    private val items: List<DiscoveryItem>,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val onWhy: (DiscoveryItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val analysisTitleUid = item.content.analysisTitleUid
        // A title without a stored interaction shows the default state; a hidden one animates out.
        val interaction = state.interactions[analysisTitleUid] ?: DiscoveryInteractionState()
        val visible = analysisTitleUid !in state.hiddenAnalysisTitleUids
        DiscoveryTitleCard(
            item,
            interaction,
            visible,
            remember(viewModel, item, onOpenContent) { DiscoveryItemsRowOpenContent(viewModel, item, onOpenContent) },
            remember(viewModel, item) { DiscoveryItemsRowLike(viewModel, item) },
            remember(viewModel, item) { DiscoveryItemsRowDislike(viewModel, item) },
            remember(viewModel, item) { DiscoveryItemsRowSave(viewModel, item) },
            remember(viewModel, item) { DiscoveryItemsRowSeen(viewModel, item) },
            remember(onWhy, item) { DiscoveryItemsRowWhy(onWhy, item) },
            remember(viewModel, item) { DiscoveryItemsRowImpression(viewModel, item) },
        )
    }
}

/** The card actions of one item: open, why, like, dislike, save, seen and its impression. */
internal fun discoveryCallbacks(
    item: DiscoveryItem,
    viewModel: DiscoveryViewModel,
    onOpenContent: (ContentReference) -> Unit,
    onWhy: (DiscoveryItem) -> Unit,
) = DiscoveryCardCallbacks(
    onOpen = DiscoveryItemsRowOpenContent(viewModel, item, onOpenContent),
    onWhy = DiscoveryItemsRowWhy(onWhy, item),
    onLike = DiscoveryItemsRowLike(viewModel, item),
    onDislike = DiscoveryItemsRowDislike(viewModel, item),
    onSave = DiscoveryItemsRowSave(viewModel, item),
    onSeen = DiscoveryItemsRowSeen(viewModel, item),
    onImpression = DiscoveryItemsRowImpression(viewModel, item),
)

/** A row of title cards, each showing the item's interaction state and hidden once removed. */
@Composable
fun DiscoveryItemsRow(
    items: List<DiscoveryItem>,
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onOpenContent: (ContentReference) -> Unit,
    onShowWhy: (DiscoveryItem) -> Unit,
) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(
            count = items.size,
            key = DiscoveryItemsRowKey({ it.content.contentKey }, items),
            contentType = DiscoveryItemsRowContentType({ "discovery-card" }, items),
        ) { index ->
            DiscoveryItemsRowItem(items, state, viewModel, onOpenContent, onShowWhy)(this, index)
        }
    }
}

/** A row of compact landscape cards. */
@Composable
fun CompactItemsRow(
    items: List<DiscoveryItem>,
    viewModel: DiscoveryViewModel,
    onOpenContent: (ContentReference) -> Unit,
    onWhyClick: (DiscoveryItem) -> Unit,
) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(
            count = items.size,
            key = CompactItemsRowKey({ it.content.contentKey }, items),
            contentType = CompactItemsRowContentType({ "compact-card" }, items),
        ) { index ->
            CompactItemsRowItem(items, viewModel, onOpenContent, onWhyClick)(this, index)
        }
    }
}
