/*
 * Holds the support screen's state in one flow and changes it only through copy-based updates,
 * each launched in the view model's scope. Construction starts a load of categories and tickets.
 * Opening, creating and replying each call the repository and then merge the result into that
 * state. Failures become error text rather than thrown exceptions.
 */
package com.example.streamingapp.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.TicketPriority
import com.example.streamingapp.domain.repository.SupportRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SupportViewModel(private val repo: SupportRepository) : ViewModel() {
    private val _state = MutableStateFlow(SupportUiState())
    val state: StateFlow<SupportUiState> = _state.asStateFlow()

    init { loadTickets() }

    /**
     * Categories are fetched before tickets, one after the other; if either call throws, neither
     * list is replaced and only the error is set.
     */
    fun loadTickets() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                val cats = repo.getCategories()
                val tickets = repo.getTickets()
                _state.update { it.copy(isLoading = false, tickets = tickets, categories = cats) }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.persianUserError()) }
            }
        }
    }

    /**
     * No loading flag is set here, and a null result leaves any previously selected ticket
     * unchanged.
     */
    fun openTicket(id: String) {
        viewModelScope.launch {
            val ticket = repo.getTicket(id) ?: return@launch
            _state.update { it.copy(selectedTicket = ticket) }
        }
    }

    fun createTicket(
        subject: String?,
        category: String,
        description: String,
        priority: TicketPriority?,
        movieId: String?,
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            try {
                val ticket = repo.createTicket(subject, category, description, priority, movieId)
                // The new ticket is put at the front, so a list of [A, B] becomes [created, A, B]
                // without reloading.
                _state.update { it.copy(isSubmitting = false, submitSuccess = true, tickets = listOf(ticket) + it.tickets) }
            } catch (e: Exception) {
                _state.update { it.copy(isSubmitting = false, error = e.persianUserError()) }
            }
        }
    }

    /**
     * Sends the trimmed name as the description under a fixed category, leaving subject, priority
     * and movie id null.
     */
    fun createMovieRequest(movieName: String) =
        createTicket(
            subject = null,
            category = "movie_request",
            description = movieName.trim(),
            priority = null,
            movieId = null,
        )

    fun reply(ticketId: String, body: String) {
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            try {
                val msg = repo.replyToTicket(ticketId, body)
                // Append the new message to the open ticket, if it is the one replied to
                _state.update { s ->
                    val updated = s.selectedTicket?.let { ticket ->
                        if (ticket.id != ticketId) ticket else ticket.copy(
                            messages = ticket.messages + listOfNotNull(msg),
                            updatedAt = msg?.createdAt ?: ticket.updatedAt,
                        )
                    }
                    // When no ticket is open, the repository call still runs, but selectedTicket stays
                    // null.
                    s.copy(isSubmitting = false, selectedTicket = updated)
                }
            } catch (e: Exception) {
                _state.update { it.copy(isSubmitting = false, error = e.persianUserError()) }
            }
        }
    }

    /**
     * Clears the flag so that a later successful submission shows up as a fresh change.
     */
    fun resetSubmitSuccess() { _state.update { it.copy(submitSuccess = false) } }
}
