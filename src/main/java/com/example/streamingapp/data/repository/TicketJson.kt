/*
 * Carries one support ticket with its messages; every field has a default, so an object can be
 * built from partial data.
 */
package com.example.streamingapp.data.repository

data class TicketJson(
    val id: String = "",
    val subject: String = "",
    val category: String = "",
    val description: String = "",
    val priority: String = "MEDIUM",
    val status: String = "OPEN",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val messages: List<TicketMessageJson> = emptyList()
)
