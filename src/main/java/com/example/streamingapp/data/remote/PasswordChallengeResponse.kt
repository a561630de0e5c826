/*
 * Result of a password challenge; absent fields default to false or null.
 */
package com.example.streamingapp.data.remote

data class PasswordChallengeResponse(
    val accepted: Boolean = false,
    val challengeId: String? = null,
    val expiresIn: Int? = null,
    val requiresEmailCode: Boolean = false,
)
