/*
 * Reports whether registration authenticated, plus an optional challenge id.
 */
package com.example.streamingapp.domain.repository

data class RegistrationResult(
    val authenticated: Boolean,
    val challengeId: String? = null
)
