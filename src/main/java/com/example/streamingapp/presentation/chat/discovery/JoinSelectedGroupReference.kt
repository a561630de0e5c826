/*
 * Wraps the held view model's joinSelectedGroup as a plain () -> Unit callback.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class JoinSelectedGroupReference(
    private val receiver: PeopleDiscoveryViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.joinSelectedGroup()
    }
}
