/*
 * Holds a single ChatMovie and, when invoked inside a LazyItemScope, renders it as one lazy-list
 * item through ShelfTitlePreview.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.chat.ChatMovie

class ShelfTitleItem(
    private val title: ChatMovie,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ShelfTitlePreview(title)
    }
}
