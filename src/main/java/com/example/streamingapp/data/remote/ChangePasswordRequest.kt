/*
 * Payload carrying a new password and its confirmation for a password change.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    val currentPassword: String?,
    val password: String,
    @SerializedName("password_confirmation")
    val passwordConfirmation: String,
    val challengeId: String? = null,
    val code: String? = null
)
