/*
 * Shows incoming follow requests as a scrollable column inside a bottom sheet's ColumnScope, with
 * one row per entry in state.incomingFollowRequests. Each row has a label button that opens the
 * requester's profile and two icon buttons that pass the request's followRequestUid to
 * viewModel.reviewFollowRequest: true from the check icon, false from the close icon. Tapping the
 * label first sets requestsOpen to false, then calls onOpenProfile with the requester's userUid.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the follow requests bottom sheet.
@Composable
internal fun ColumnScope.PrivateDiscoverySheetContent(
    state: PeopleDiscoveryUiState,
    requestsOpen: MutableState<Boolean>,
    onOpenProfile: (String) -> Unit,
    viewModel: PeopleDiscoveryViewModel,
) {
    // Padding is placed after verticalScroll, so it belongs to the scrolled content and moves with
    // it rather than framing a fixed viewport.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Text("درخواست\u200cهای دنبال\u200cکردن", style = MaterialTheme.typography.titleLarge)
        // No key is supplied, so rows are matched to requests only by their position in the list.
        state.incomingFollowRequests.forEach { request ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The sheet is closed before onOpenProfile runs. weight(1f) gives the label all
                // width left over after the two icon buttons.
                TextButton(
                    onClick = { requestsOpen.value = false; onOpenProfile(request.userUid); },
                    modifier = Modifier.weight(1f),
                ) {
                    FollowRequestNameLabel(request)(this)
                }
                IconButton(onClick = { viewModel.reviewFollowRequest(request.followRequestUid, true) }) {
                    Icon(Icons.Default.Done, contentDescription = null)
                }
                IconButton(onClick = { viewModel.reviewFollowRequest(request.followRequestUid, false) }) {
                    Icon(Icons.Default.Close, contentDescription = null)
                }
            }
        }
        // This fallback text appears only when there are no requests, so it never shows alongside
        // any rows.
        if (state.incomingFollowRequests.isEmpty()) Text("درخواست تازه\u200cای وجود ندارد.")
    }
}
