/*
 * Content-type function that returns null for every message, so all ticket messages share one
 * content type.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.TicketMessage

@Suppress("NOTHING_TO_INLINE")
internal object TicketDefaultContentType : (TicketMessage) -> Void? {
    override fun invoke(item: TicketMessage): Void? = null
}
