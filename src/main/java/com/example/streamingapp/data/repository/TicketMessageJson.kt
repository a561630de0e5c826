/*
 * Holds one ticket message, tied to its ticket only by the ticketId string.
 */
package com.example.streamingapp.data.repository

data class TicketMessageJson(
    val id: String = "",
    val ticketId: String = "",
    val author: String = "USER",
    val body: String = "",
    val createdAt: Long = 0L
)
