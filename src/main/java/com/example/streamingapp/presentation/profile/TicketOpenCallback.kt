/*
 * Adapts a ticket and an id-taking handler into a no-argument callback that passes ticket.id.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SupportTicket

internal class TicketOpenCallback(
    private val onTicketOpen: (String) -> Unit,
    private val ticket: SupportTicket,
) : () -> Unit {
    override fun invoke() {
        onTicketOpen(ticket.id)
    }
}
