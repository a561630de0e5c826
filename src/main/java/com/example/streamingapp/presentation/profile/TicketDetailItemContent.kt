/*
 * Lazy-list item that draws the ticket itself as a chat bubble through TicketBubble, passing true
 * as the from-user flag and using the ticket's createdAt as the bubble's time.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.SupportTicket

@Suppress("NOTHING_TO_INLINE")
internal class TicketDetailItemContent(private val ticket: SupportTicket) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // The ticket's opening description is shown as the user's first message
            TicketBubble(
                ticket.description,
                true,
                "شما",
                ticket.createdAt
            )
        }
    }
}
