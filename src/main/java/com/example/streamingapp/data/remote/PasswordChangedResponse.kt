/*
 * Reports whether a password was changed or reset; both default to false.
 */
package com.example.streamingapp.data.remote

data class PasswordChangedResponse(
    val passwordChanged: Boolean = false,
    val passwordReset: Boolean = false,
)
