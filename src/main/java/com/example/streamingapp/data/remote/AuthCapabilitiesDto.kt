/*
 * Which sign-in features the backend offers. By default, registration and both password logins are
 * on, email verification and recovery are off, and the minimum password length is 8.
 */
package com.example.streamingapp.data.remote

data class AuthCapabilitiesDto(
    val registrationEnabled: Boolean = true,
    val emailPasswordLoginEnabled: Boolean = true,
    val phonePasswordLoginEnabled: Boolean = true,
    val emailVerificationEnabled: Boolean = false,
    val passwordRecoveryEnabled: Boolean = false,
    val passwordMinLength: Int = 8
)
