/*
 * Result of an auth call. Every field is optional and defaults to null or false.
 */
package com.example.streamingapp.data.remote

data class AuthResponse(
    val token: String? = null,
    val user: UserDto? = null,
    val registrationPendingVerification: Boolean = false,
    val challengeId: String? = null
)
