/*
 * Adapts AuthenticatedCacheStorage.ensureMigrated into a no-argument function.
 */
package com.example.streamingapp.data.media

private class EnsureMigratedFunction(private val store: AuthenticatedCacheStorage) : () -> Unit {
    override fun invoke() {
        store.ensureMigrated()
    }
}
