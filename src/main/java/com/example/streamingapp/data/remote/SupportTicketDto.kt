/*
 * Holds one support ticket; messages is nullable despite its empty-list default, so readers must
 * handle null too.
 */
package com.example.streamingapp.data.remote

data class SupportTicketDto(
    val id: String,
    val subject: String,
    val category: String,
    val description: String,
    val priority: String,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long,
    val messages: List<TicketMessageDto>? = emptyList()
)
