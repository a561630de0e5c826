/*
 * One message in a ticket, linked by ticketId, with author, body and creation time.
 */
package com.example.streamingapp.domain.model

data class TicketMessage(
    val id: String,
    val ticketId: String,
    val author: MessageAuthor,
    val body: String,
    val createdAt: Long
)
