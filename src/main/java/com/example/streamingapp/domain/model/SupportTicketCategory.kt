/*
 * Describes a support ticket category, with flags marking its kind and which ticket fields it
 * requires.
 */
package com.example.streamingapp.domain.model

data class SupportTicketCategory(
    val id: String,
    val name: String,
    val isSystem: Boolean,
    val isEditable: Boolean,
    val isMovieRequest: Boolean,
    val requiresSubject: Boolean,
    val requiresPriority: Boolean
)
