/*
 * Renders the trends block of the discovery list, but only when discoveryTrendSectionVisible
 * accepts the current state and tab. The block has a header, a row of scope chips, the label of
 * the option chosen for the active scope, and then either a retry button or the items row. A chip
 * click writes the scope to the caller's shared optionScope state and also tells the view model. A
 * "why" click stores the item in the shared whyItem state. Both are reached through MutableState
 * delegates, so other list items see the same values.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendScope
import com.example.streamingapp.presentation.components.SectionReloadButton
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LazyItemScope.TrendsSectionItem(
    state: DiscoveryUiState,
    viewModel: DiscoveryViewModel,
    onSignIn: () -> Unit,
    onOpenContent: (ContentReference) -> Unit,
    contentTabDelegate: MutableState<DiscoveryContentTab>,
    optionScopeDelegate: MutableState<TrendScope?>,
    whyItemDelegate: MutableState<DiscoveryItem?>,
) {
    // The tab is only read here, to decide visibility. optionScope and whyItem are written back
    // through the delegates.
    val selectedTab by contentTabDelegate
    var optionScope by optionScopeDelegate
    var whyItem by whyItemDelegate

    if (discoveryTrendSectionVisible(state, selectedTab)) {
        SectionHeader(
            title = "ترندهای امروز",
            subtitle = "همه دسته‌های ترند در یک نما"
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Movie and series scopes are left out of the chip row
            val trendScopes = TrendScope.entries.filter {
                it != TrendScope.MOVIE && it != TrendScope.SERIES
            }
            items(
                trendScopes,
                key = { it.name }
            ) { option ->
                FilterChip(
                    selected = state.selectedTrendScope == option,
                    onClick = {
                        optionScope = option
                        viewModel.setTrendScope(option)
                    },
                    label = { TrendScopeLabel(option) }
                )
            }
        }
        // The lookup uses the active scope. If the map has no entry for that scope, no label line
        // is drawn.
        val selectedTrendOption =
            state.selectedTrendOptions[state.selectedTrendScope]
        if (selectedTrendOption != null) {
            Text(
                text = selectedTrendOption.label,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
        }
        // Only the presence of the key matters. Any stored error value, even an empty one,
        // replaces the items row with the retry button.
        if (state.sectionErrors.containsKey("trends")) {
            SectionReloadButton(
                onRetry = {
                    if (state.sectionErrors["trends"] == "برای مشاهده این ترند وارد شوید") {
                        onSignIn()
                    } else {
                        viewModel.reloadSection("trends")
                    }
                }
            )
        } else {
            // Each entry in selectedTrendItems is unwrapped to its item, so the wrapper's other
            // fields are not passed on.
            CompactItemsRow(
                items = state.selectedTrendItems.map { it.item },
                viewModel = viewModel,
                onOpenContent = onOpenContent,
                onWhyClick = { whyItem = it }
            )
        }
    }
}

@Composable
fun TrendScopeLabel(scope: TrendScope) {
    Text(scope.label)
}
