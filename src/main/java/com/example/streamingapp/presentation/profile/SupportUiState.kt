/*
 * Immutable snapshot of the support screen, holding tickets, categories, the open ticket, submit
 * flags and error text; isLoading starts true because the view model loads immediately.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.SupportTicketCategory

data class SupportUiState(
    val isLoading: Boolean = true,
    val tickets: List<SupportTicket> = emptyList(),
    val categories: List<SupportTicketCategory> = emptyList(),
    val selectedTicket: SupportTicket? = null,
    val isSubmitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val error: String? = null,
)
