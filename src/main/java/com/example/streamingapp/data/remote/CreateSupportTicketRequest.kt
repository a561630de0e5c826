/*
 * Support ticket payload; category and description are required, other fields nullable.
 */
package com.example.streamingapp.data.remote

data class CreateSupportTicketRequest(
    val subject: String?,
    val category: String,
    val description: String,
    val priority: String?,
    val movieId: String?
)
