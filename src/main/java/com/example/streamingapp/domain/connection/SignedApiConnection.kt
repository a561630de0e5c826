/*
 * Carries a payload string with its signature and a key id.
 */
package com.example.streamingapp.domain.connection

data class SignedApiConnection(
    val payload: String,
    val signature: String,
    val keyId: String
)
