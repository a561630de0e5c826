/*
 * Limits the health probe to five seconds, so a call that hangs counts as unhealthy instead of
 * blocking.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.remote.BackendHealthApi
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun backendHealthWithTimeout(healthApi: BackendHealthApi): Boolean {
    return withTimeoutOrNull(5_000) { backendHealthProbe(healthApi) } ?: false
}
