/*
 * Runs a chat-details action. On success it stores the returned details, keeps the current message
 * history and clears any pending confirmation. On failure it only sets a user-facing error and
 * leaves the details unchanged.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatDetails
import kotlinx.coroutines.flow.update

internal suspend fun ChatConversationViewModel.runUpdateDetails(action: suspend () -> ChatDetails) {
    runCatching { action() }
        .onSuccess { details ->
            mutableState.update { current ->
                current.copy(
                    details = withRetainedMessageHistory(updated = details, current = current.details),
                    pendingConfirmation = null,
                )
            }
        }
        .onFailure { error -> mutableState.update { it.copy(errorMessage = error.persianUserError("عملیات انجام نشد")) } }
}
