/*
 * Binds a user uid to a profile-opening callback as a no-argument action.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class OpenProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val uid: String,
) : () -> Unit {
    override fun invoke() = onOpenProfile(uid)
}
