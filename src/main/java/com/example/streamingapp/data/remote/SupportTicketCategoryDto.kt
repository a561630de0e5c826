/*
 * Holds a support ticket category plus boolean flags for system, editable, movie-request,
 * required-subject and required-priority.
 */
package com.example.streamingapp.data.remote

data class SupportTicketCategoryDto(
    val id: String,
    val name: String,
    val isSystem: Boolean,
    val isEditable: Boolean,
    val isMovieRequest: Boolean,
    val requiresSubject: Boolean,
    val requiresPriority: Boolean
)
