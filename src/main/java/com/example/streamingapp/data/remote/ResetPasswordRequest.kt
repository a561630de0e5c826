/*
 * Password reset body where email and phone both default to null, alongside the challenge id,
 * code, password and its confirmation.
 */
package com.example.streamingapp.data.remote

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    val email: String? = null,
    val phone: String? = null,
    val challengeId: String,
    val code: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String
)
