/*
 * Turns a per-message content-type function into an index-based one by passing items[index] to
 * contentType; the result may be null.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.TicketMessage

@Suppress("NOTHING_TO_INLINE")
internal class TicketItemContentType(
    private val contentType: (TicketMessage) -> Any?,
    private val items: List<TicketMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
