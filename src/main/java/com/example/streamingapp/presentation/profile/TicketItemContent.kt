/*
 * Builds a lazy-list item lambda that looks up a ticket by index and draws it with TicketCard. The
 * open callback is remembered per handler and ticket, so it is rebuilt only when either one
 * changes.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.streamingapp.domain.model.SupportTicket

fun TicketItemContent(
    items: List<SupportTicket>,
    onTicketOpen: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val ticket = items[index]
    val onClick = remember(onTicketOpen, ticket) {
        TicketOpenCallback(onTicketOpen, ticket)
    }
    TicketCard(ticket, onClick)
}
