/*
 * Shows one pill tab for each FollowingFeedFilter value in a row. The caller owns the
 * MutableState, which is read to mark the selected tab and written when a tab is tapped, so the
 * caller sees the new filter.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.theme.CinematicPillTab

@Composable
internal fun LazyItemScope.FollowingFilterRow(
    filterState: MutableState<FollowingFeedFilter>,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Enum constant names are unique, so they are safe keys. Only the entry equal to
        // filterState.value is drawn as selected.
        items(FollowingFeedFilter.entries, key = { it.name }) { f ->
            CinematicPillTab(
                f.label,
                filterState.value == f,
                { filterState.value = f },
                Modifier,
                false,
            )
        }
    }
}
