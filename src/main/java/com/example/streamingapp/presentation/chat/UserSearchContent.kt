/*
 * Renders a user search screen from a UserSearchUiState snapshot and sends input back to
 * UserSearchViewModel: typing calls onQueryChange, and the button calls search. The view model
 * owns the state. The composable only reads uiState.value, so each state change recomposes the
 * field, button, error line and result area together.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.chat.UserSearchResult
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.CinematicCard

@Composable
internal fun UserSearchContent(
    padding: PaddingValues,
    viewModel: UserSearchViewModel,
    uiState: State<UserSearchUiState>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(Modifier.height(8.dp))
        // The field is controlled: it always shows the state's query, so a keystroke appears only
        // after onQueryChange updates that state.
        OutlinedTextField(
            value = uiState.value.query,
            onValueChange = viewModel::updateQuery,
            label = { Text("نام کاربری") },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // The button is enabled only when the query has a non-whitespace character, so a query of
        // three spaces keeps it disabled.
        CinematicButton(
            label = "جستجو",
            onClick = viewModel::search,
            enabled = uiState.value.query.isNotBlank()
        )
        Spacer(Modifier.height(12.dp))

        // The error line sits above whichever result branch follows, so it can show alongside
        // loading or results. A null error renders nothing.
        uiState.value.error?.let { err ->
            Text(err, color = MaterialTheme.colorScheme.error)
        }

        when {
            // Loading is checked first, so while isLoading is true any earlier results stay hidden
            // behind the loading state.
            uiState.value.isLoading -> LoadingState()
            uiState.value.results.isEmpty() -> EmptyState(
                title = "هنوز نتیجه‌ای نداریم",
                subtitle = "یک شناسه کاربری وارد کنید."
            )
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items are keyed by publicUid, and LazyColumn requires those keys to be unique
                // within results.
                items(uiState.value.results, key = { it.user.publicUid }) { r ->
                    CinematicCard(contentPadding = 0.dp) {
                        // The view model is passed down so each result row can trigger its own
                        // actions.
                        UserSearchResultContent(
                            result = r,
                            viewModel = viewModel
                        )
                    }
                }
            }
        }
    }
}

/**
 * One user found by the search: name and handle, then a friend request (when the user takes them
 * and is not yet a friend) and block.
 */
@Composable
private fun UserSearchResultContent(result: UserSearchResult, viewModel: UserSearchViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(result.user.displayName, style = MaterialTheme.typography.titleSmall)
            if (result.user.username.isNotBlank()) Text("@${result.user.username}", style = MaterialTheme.typography.labelSmall)
        }
        when {
            result.isBlocked -> Text("مسدود", color = MaterialTheme.colorScheme.error)
            result.isFriend -> Text("دوست")
            result.friendRequestsAllowed -> TextButton(onClick = { viewModel.sendFriendRequest(result.user.publicUid) }) { Text("درخواست گفتگو") }
        }
        if (!result.isBlocked) TextButton(onClick = { viewModel.block(result.user.publicUid) }) { Text("مسدود کردن") }
    }
}
