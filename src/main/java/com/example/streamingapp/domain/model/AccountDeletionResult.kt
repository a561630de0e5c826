/*
 * Outcome of an account deletion, which reads false unless deleted is set.
 */
package com.example.streamingapp.domain.model

data class AccountDeletionResult(
    val deleted: Boolean = false,
)
