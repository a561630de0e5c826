/*
 * Lazy-list item content that shows the shared gallery for one chat, picked by the publicUid in
 * the captured details' summary, read on each recomposition.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.chat.ChatDetails

private class DirectChatSharedGalleryItem(
    private val details: ChatDetails
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        ChatSharedGallery(details.summary.publicUid)
    }
}
