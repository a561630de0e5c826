/*
 * Draws the collection screen's top bar. It watches whether the list has scrolled past its first
 * item, and once it has, switches the surface from transparent to a fixed color at 0.96 alpha. The
 * bar content is then drawn by CollectionTopBarContent inside a forced left-to-right layout.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import com.example.streamingapp.presentation.theme.CinematicPalette

/**
 * remember is keyed on listState, so a new list state rebuilds the derived value. derivedStateOf
 * recomposes only when the boolean flips, not on every scroll offset.
 */
@Composable
internal fun CollectionTopBar(
   listState: LazyListState,
   onBack: () -> Unit,
   state: State<PublicPlaylistUiState>,
   managementMenu: MutableState<Boolean>
) {
   // True once the list has scrolled past its first item (the cover).
   val pastCover = remember(listState) { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
   // Ltr is forced whatever the locale, so the bar's children never mirror.
   Surface(color = if (pastCover.value) CinematicPalette.background.copy(alpha = 0.96f) else Color.Transparent) { CompositionLocalProvider(values = *arrayOf(LocalLayoutDirection provides LayoutDirection.Ltr), content = { CollectionTopBarContent(onBack, pastCover, state, managementMenu) }) }
}
