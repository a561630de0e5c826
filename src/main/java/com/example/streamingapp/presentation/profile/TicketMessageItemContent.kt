/*
 * Lazy-list item that looks up the message at index in items and draws it as a chat bubble with
 * its body and creation time.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.MessageAuthor
import com.example.streamingapp.domain.model.TicketMessage

@Suppress("NOTHING_TO_INLINE")
internal class TicketMessageItemContent(private val items: List<TicketMessage>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        with(scope) {
            val item = items[index]
            // Only USER messages are treated as the user's own; any other author gets the support
            // label and is drawn as not from the user.
            val fromUser = item.author == MessageAuthor.USER
            TicketBubble(
                item.body,
                fromUser,
                if (fromUser) "شما" else "پشتیبانی ABSOLUTE CINEMA",
                item.createdAt
            )
        }
    }
}
