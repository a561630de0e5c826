/*
 * Password-reset request carrying an email or a phone, both null by default.
 */
package com.example.streamingapp.data.remote

data class ForgotPasswordRequest(
    val email: String? = null,
    val phone: String? = null,
)
