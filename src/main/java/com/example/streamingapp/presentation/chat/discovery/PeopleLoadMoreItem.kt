/*
 * Full-width text button that requests the next page of one relationship list, passing clicks
 * straight to onMore.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// "Load more" button; disabled while this direction is already loading.
@Composable
internal fun LazyGridItemScope.PeopleLoadMoreItem(
    state: PeopleDiscoveryUiState,
    direction: String,
    onMore: () -> Unit,
) {
    // Enabled only while direction is absent from state.loadingOwnPeople. That blocks repeat
    // requests for the same list until the set drops it, while other directions stay clickable.
    val flag = (direction !in state.loadingOwnPeople)
    androidx.compose.material3.TextButton(
        onClick = onMore,
        modifier = Modifier.fillMaxWidth(),
        enabled = flag,
    ) {
        androidx.compose.material3.Text("نمایش بیشتر")
    }
}
