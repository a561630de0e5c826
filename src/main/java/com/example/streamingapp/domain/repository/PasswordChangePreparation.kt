/*
 * Holds whether a password change needs an email code, and the challenge id.
 */
package com.example.streamingapp.domain.repository

data class PasswordChangePreparation(
    val requiresEmailCode: Boolean,
    val challengeId: String? = null,
)
