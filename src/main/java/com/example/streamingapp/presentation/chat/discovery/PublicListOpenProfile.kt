/*
 * Click handler that forwards the captured user uid to the profile callback.
 */
package com.example.streamingapp.presentation.chat.discovery

class PublicListOpenProfile(
    private val onOpenProfile: (String) -> Unit,
    private val uid: String
) : Function0<Unit> {
    override fun invoke() = onOpenProfile(uid)
}
