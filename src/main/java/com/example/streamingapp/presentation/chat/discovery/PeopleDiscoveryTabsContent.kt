/*
 * Shows the content of the currently selected people-discovery section inside a
 * SaveableStateHolder, so each section keeps its own saved state while the user switches between
 * sections. Every dependency is passed straight through to PeopleDiscoveryTabContent unchanged.
 * The three MutableState flags are the caller's own objects, so the tab content's writes to them
 * are seen by the caller and survive section changes.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.example.streamingapp.data.editorial.EditorialRepository

private class PeopleDiscoveryTabsContent(
    private val tabStates: SaveableStateHolder,
    private val state: androidx.compose.runtime.State<PeopleDiscoveryUiState>,
    private val viewModel: PeopleDiscoveryViewModel,
    private val openProfile: (String) -> Unit,
    private val onOpenPlaylist: (String) -> Unit,
    private val onOpenTitle: (String) -> Unit,
    private val filtersOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val requestsOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val searchExpanded: androidx.compose.runtime.MutableState<Boolean>,
    private val onOpenSettings: () -> Unit,
    private val showNearbyTastes: Boolean,
    private val editorialRepository: EditorialRepository,
    private val connectionRecoveryRevision: Int,
    private val canUseChat: Boolean,
    private val onOpenDirectChat: (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading state.value here makes this composable recompose when the selected section
        // changes. The section name is the save key, so returning to a section restores what it
        // saved; two sections with the same name would share one saved state.
        tabStates.SaveableStateProvider(
            key = state.value.selectedSection.name,
            content = PeopleDiscoveryTabContent(
                state = state,
                viewModel = viewModel,
                openProfile = openProfile,
                onOpenPlaylist = onOpenPlaylist,
                onOpenTitle = onOpenTitle,
                filtersOpen = filtersOpen,
                requestsOpen = requestsOpen,
                searchExpanded = searchExpanded,
                onOpenSettings = onOpenSettings,
                showNearbyTastes = showNearbyTastes,
                editorialRepository = editorialRepository,
                connectionRecoveryRevision = connectionRecoveryRevision,
                canUseChat = canUseChat,
                onOpenDirectChat = onOpenDirectChat,
            ),
        )
    }
}
