/*
 * Supplies the update manifest; fetchManifest suspends, so callers need a coroutine.
 */
package com.example.streamingapp.domain.update

interface UpdateRepository {
    suspend fun fetchManifest(): UpdateManifest
}
