/*
 * Maps a list index to the key computed from the ticket there. Indexes outside the list throw.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SupportTicket

class TicketKeyFunction(
    private val key: (SupportTicket).() -> Any,
    private val items: List<SupportTicket>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
