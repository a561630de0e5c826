/*
 * Wraps the held view model's closeSocialProfile as a plain () -> Unit callback.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class CloseSocialProfileReference(
    private val receiver: PeopleDiscoveryViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.closeSocialProfile()
    }
}
