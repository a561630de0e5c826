/*
 * Connectivity and VPN flags, both false when not supplied.
 */
package com.example.streamingapp.presentation.navigation

data class AppNetworkState(
    val internetAvailable: Boolean = false,
    val vpnActive: Boolean = false,
)
