/*
 * Shows the picker list's empty-state text in the muted colour with 20dp padding.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatSummary

@Composable
internal fun LazyItemScope.ChatMoviePickerEmptyText(
    muted: Color,
    chats: MutableState<List<ChatSummary>?>,
) {
    // The first message is used when chats holds a non-empty list. The second is used when chats
    // is null or the list is empty, so the text depends on whether any chats were loaded.
    val message = if (chats.value.isNullOrEmpty().not()) {
        "گفت‌وگویی پیدا نشد."
    } else {
        "گفتگوی بازی برای افزودن عنوان پیدا نشد."
    }
    Text(
        text = message,
        color = muted,
        modifier = Modifier.padding(20.dp),
    )
}
