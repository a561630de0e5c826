/*
 * Models a support ticket with priority, status, Long created and updated timestamps, and its list
 * of messages.
 */
package com.example.streamingapp.domain.model

data class SupportTicket(
    val id: String,
    val subject: String,
    val category: String,
    val description: String,
    val priority: TicketPriority,
    val status: TicketStatus,
    val createdAt: Long,
    val updatedAt: Long,
    val messages: List<TicketMessage>,
)
