/*
 * Outcome of checking one identity field: a verdict plus a message.
 */
package com.example.streamingapp.domain.model.social

data class SocialIdentityFieldValidation(
    val valid: Boolean = false,
    val message: String = ""
)
