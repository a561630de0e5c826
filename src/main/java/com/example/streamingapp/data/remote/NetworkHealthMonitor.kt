/*
 * Holds a shared reachability flag that starts true and is exposed read-only as a StateFlow; code
 * in this module flips it through the internal report methods.
 */
package com.example.streamingapp.data.remote

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NetworkHealthMonitor {
    private val mutableReachable = MutableStateFlow(true)
    val reachable: StateFlow<Boolean> = mutableReachable.asStateFlow()

    internal fun reportReachable() {
        mutableReachable.value = true
    }

    /**
     * Called by the crash guard whenever it swallows a network failure.
     */
    internal fun reportUnavailable() {
        mutableReachable.value = false
    }
}
