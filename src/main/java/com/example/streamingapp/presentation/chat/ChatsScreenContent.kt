/*
 * Lays out the chats screen body inside the Scaffold padding: a row of filter tabs, one per
 * ChatFilter value, then the conversation list below it. Both read the current ChatsUiState from
 * state, and every user action goes to ChatsViewModel, so a filter change or list edit comes back
 * through state and recomposes this tree.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.presentation.theme.CinematicPillTab

/**
 * محتوای صفحهٔ چت‌ها داخل Scaffold: ردیف تب‌های فیلتر و زیر آن لیست گفت‌وگوها.
 */
@Composable
internal fun ChatsScreenContent(
    padding: PaddingValues,
    onOpenChat: (String) -> Unit,
    viewModel: ChatsViewModel,
    state: State<ChatsUiState>
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp)
    ) {
        Spacer(Modifier.height(8.dp))

        // یک تب برای هر فیلتر؛ تب فیلتر فعلی انتخاب‌شده نمایش داده می‌شود.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // ChatFilter.entries yields the tabs in enum declaration order; a tab is selected only
            // when it equals state.value.filter, so at most one is highlighted.
            ChatFilter.entries.forEach { filter ->
                CinematicPillTab(
                    filter.label(),
                    state.value.filter == filter,
                    { viewModel.setFilter(filter) },
                    Modifier,
                    false
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // weight(1f) gives the list whatever height the spacers and tab row leave, keeping it
        // bounded by the screen.
        ChatListContent(
            state.value,
            onOpenChat,
            Modifier.weight(1f),
            viewModel::togglePin,
            viewModel::deleteChat,
            viewModel::blockChat,
            { viewModel.refresh() }
        )
    }
}
