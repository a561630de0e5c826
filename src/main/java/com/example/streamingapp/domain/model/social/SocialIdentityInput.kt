/*
 * The display name and username a user enters, checked field by field.
 */
package com.example.streamingapp.domain.model.social

data class SocialIdentityInput(
    val publicDisplayName: String,
    val username: String
)
