/*
 * Draws the single placeholder row of a chat list: a box that fills the parent's height and the
 * full width, and centers one of three states chosen from ChatsUiState.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Full-height list item showing the loading, error or empty state
class ChatListStateItem(
    private val state: ChatsUiState,
    private val onRefresh: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // fillParentMaxHeight is only reachable through the LazyItemScope, so it is applied inside
        // with(scope) before the width modifier is chained.
        Box(
            modifier = with(scope) { Modifier.fillParentMaxHeight() }
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // Loading is checked first, so a state with both isLoading and an error shows only the
            // spinner, and the empty message appears only when neither is set.
            when {
                state.isLoading -> {
                    LoadingState()
                }

                state.error != null -> {
                    // Only this branch gets onRefresh, so only a failed load offers a retry.
                    EmptyState(
                        title = "خطا در بارگذاری",
                        subtitle = state.error,
                        onAction = onRefresh
                    )
                }

                else -> {
                    EmptyState(
                        title = "هنوز چتی ندارید",
                        subtitle = "از کشف افراد یک گفت\u200cوگو را شروع کنید."
                    )
                }
            }
        }
    }
}
