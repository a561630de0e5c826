/*
 * Reports whether the backend health check succeeded, treating I/O failures as unhealthy instead
 * of throwing.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.data.remote.BackendHealthApi
import java.io.IOException

internal suspend fun backendHealthProbe(healthApi: BackendHealthApi): Boolean {
    return try {
        healthApi.check().isSuccessful
    } catch (_: IOException) {
        false
    }
}
