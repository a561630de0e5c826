/*
 * Shows items[index] as an unselected pill tab. A tap copies that text into the query field and
 * then starts a search for it.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.streamingapp.presentation.theme.CinematicPillTab

@Composable
internal fun LazyItemScope.RecentSearchItem(
    items: List<String>,
    index: Int,
    viewModel: MainViewModel,
    query: MutableState<String>,
    ) = items[index]
        .let { s -> CinematicPillTab(s, false, { query.value = s; viewModel.search(s) }) }
