/*
 * Turns a per-message key function into an index-based one by looking up items[index]; an index
 * outside items throws IndexOutOfBoundsException.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.TicketMessage

@Suppress("NOTHING_TO_INLINE")
internal class TicketItemKey(
    private val key: (TicketMessage) -> Any,
    private val items: List<TicketMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
