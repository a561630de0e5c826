/*
 * Per-field results for an identity input; both default to invalid with no message.
 */
package com.example.streamingapp.domain.model.social

data class SocialIdentityValidation(
    val publicDisplayName: SocialIdentityFieldValidation = SocialIdentityFieldValidation(),
    val username: SocialIdentityFieldValidation = SocialIdentityFieldValidation()
)
