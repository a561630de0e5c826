/*
 * Removes a ConnectivityManager network callback when its Compose effect is disposed, but only
 * when the registered flag is true.
 */
package com.example.streamingapp.presentation.navigation

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * With registered false, dispose never touches the ConnectivityManager, so a callback that was not
 * registered is never unregistered.
 */
private class NetworkCallbackDisposable(
    private val registered: Boolean,
    private val scope: DisposableEffectScope,
    private val connectivity: ConnectivityManager,
    private val callback: ConnectivityManager.NetworkCallback,
) : DisposableEffectResult {
    override fun dispose() {
        // Unregistering may throw if the callback is already gone; the failure is ignored.
        if (registered) runCatching { connectivity.unregisterNetworkCallback(callback) }
    }
}
