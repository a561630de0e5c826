/*
 * Wraps a suspending block so that invoking the runner runs it and returns its result.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class PeopleDiscoveryIsolatedRunner<T>(
    private val block: suspend () -> T
) {
    suspend operator fun invoke(): T = block()
}
