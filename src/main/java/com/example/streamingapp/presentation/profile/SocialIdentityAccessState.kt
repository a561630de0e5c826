/*
 * Holds the UI flags for an access check; all false means idle.
 */
package com.example.streamingapp.presentation.profile

internal data class SocialIdentityAccessState(
    val checking: Boolean = false,
    val showSetup: Boolean = false,
    val error: Boolean = false
)
