/*
 * Holds one message of a support ticket, linked by ticketId.
 */
package com.example.streamingapp.data.remote

data class TicketMessageDto(
    val id: String,
    val ticketId: String,
    val author: String,
    val body: String,
    val createdAt: Long
)
