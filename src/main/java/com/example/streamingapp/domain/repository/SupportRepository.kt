/*
 * Contract for support tickets: listing them, fetching one, creating one with an optional movie
 * id, and replying. getCategories defaults to an empty list, so implementations need not supply
 * categories.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.SupportTicketCategory
import com.example.streamingapp.domain.model.TicketMessage
import com.example.streamingapp.domain.model.TicketPriority

interface SupportRepository {
    suspend fun getTickets(): List<SupportTicket>
    /**
     * A nullable result lets an unknown id come back as null instead of throwing.
     */
    suspend fun getTicket(id: String): SupportTicket?
    suspend fun getCategories(): List<SupportTicketCategory> = emptyList()
    suspend fun createTicket(
        subject: String?,
        category: String,
        description: String,
        priority: TicketPriority?,
        movieId: String?
    ): SupportTicket
    /**
     * The nullable return means a reply may produce no message.
     */
    suspend fun replyToTicket(ticketId: String, body: String): TicketMessage?
}
