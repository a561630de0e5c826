/*
 * Connection screen states plus the VPN blocking check.
 */
package com.example.streamingapp.presentation.navigation

internal enum class ConnectionPresentation {
    CONTENT,
    LOADING,
    OFFLINE,
    VPN_BLOCKED,
}

/**
 * An unknown (null) permission never blocks.
 */
internal fun isAppVpnBlocked(vpnActive: Boolean, allowed: Boolean?): Boolean =
    vpnActive && allowed == false
