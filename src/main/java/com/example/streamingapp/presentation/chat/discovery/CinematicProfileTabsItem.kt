/*
 * Renders a horizontally scrollable row of pill tabs: one fixed overview tab, then one tab per
 * collection. Selection is split across two sources: the shared overviewSelected flag, and the
 * view model's selectedProfileCollection in uiState. A collection tab shows as selected only when
 * the flag is false and that collection matches. Clicking the overview tab only sets the flag and
 * leaves the chosen collection untouched. Clicking a collection tab clears the flag and asks the
 * view model to open that collection.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.CinematicProfileCollection
import com.example.streamingapp.presentation.theme.CinematicPillTab

// Overview tab followed by one tab per profile collection.
@Composable
internal fun LazyItemScope.CinematicProfileTabsItem(
    overviewSelected: MutableState<Boolean>,
    viewModel: PeopleDiscoveryViewModel,
    uiState: State<PeopleDiscoveryUiState>,
) {
    // The horizontal scroll lets the tabs run wider than the screen rather than being squeezed to
    // fit.
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        CinematicPillTab(
            label = "\u062f\u0631\u0628\u0627\u0631\u0647",
            selected = overviewSelected.value,
            onClick = {
                overviewSelected.value = true
            },
            modifier = Modifier,
            false,
        )
        // Collection tabs appear in the enum's declaration order, after the overview tab.
        CinematicProfileCollection.entries.forEach { collection ->
            val label = label(collection)
            // While the overview is shown, no collection tab is highlighted, even if uiState still
            // holds a selected collection.
            CinematicPillTab(
                label = label,
                selected = !overviewSelected.value &&
                    uiState.value.selectedProfileCollection == collection,
                onClick = {
                    openCollectionFromTab(
                        viewModel,
                        collection,
                        overviewSelected,
                    )
                },
                modifier = Modifier,
                false,
            )
        }
    }
}

private fun openCollectionFromTab(
    viewModel: PeopleDiscoveryViewModel,
    collection: CinematicProfileCollection,
    overviewSelected: MutableState<Boolean>,
) {
    // Clearing the flag first hands the content area to the branches driven by uiState.
    overviewSelected.value = false
    viewModel.openProfileCollection(collection)
}
