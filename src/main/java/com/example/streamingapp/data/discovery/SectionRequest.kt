/*
 * Runs load inside coroutineScope, so the call waits for any children it launches.
 */
package com.example.streamingapp.data.discovery

import kotlinx.coroutines.coroutineScope

internal suspend fun <T> RemoteDiscoveryRepository.sectionRequest(load: suspend () -> T): T {
    return coroutineScope { load() }
}
