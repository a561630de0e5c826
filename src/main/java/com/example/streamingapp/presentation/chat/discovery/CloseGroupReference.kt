/*
 * Wraps the held view model's closeGroup as a plain () -> Unit callback.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class CloseGroupReference(
    private val receiver: PeopleDiscoveryViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.closeGroup()
    }
}
