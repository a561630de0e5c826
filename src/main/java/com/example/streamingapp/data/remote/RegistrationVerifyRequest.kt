/*
 * Carries the email, challenge id and code that verify a registration.
 */
package com.example.streamingapp.data.remote

data class RegistrationVerifyRequest(
    val email: String,
    val challengeId: String,
    val code: String
)
