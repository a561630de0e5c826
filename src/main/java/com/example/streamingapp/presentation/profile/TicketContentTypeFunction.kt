/*
 * Maps a list index to the content type that the extension lambda computes for the ticket at that
 * index, which may be null.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SupportTicket

class TicketContentTypeFunction(
    private val contentType: (SupportTicket).() -> Any?,
    private val items: List<SupportTicket>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
