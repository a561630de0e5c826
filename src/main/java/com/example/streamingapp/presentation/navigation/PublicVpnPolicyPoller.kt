/*
 * Refreshes the public VPN flag once a minute; a null fetch keeps the last value, and the loop
 * never exits by itself.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Periodically refreshes the public VPN policy. */
internal suspend fun pollPublicVpnPolicy(
    publicVpnAllowed: MutableState<Boolean>
) {
    while (true) {
        fetchPublicVpnPolicy()?.let { publicVpnAllowed.value = it }
        delay(60_000)
    }
}
