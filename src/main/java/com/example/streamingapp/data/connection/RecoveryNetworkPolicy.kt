/*
 * Reads the active network from a ConnectivityManager set by initialize to decide whether direct
 * recovery traffic may be sent. allowed requires internet capability with no VPN transport and no
 * proxy, via permitsRecovery; automaticSwitchAllowed also needs a validated network.
 */
package com.example.streamingapp.data.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object RecoveryNetworkPolicy {
    @Volatile
    private var manager: ConnectivityManager? = null

    fun initialize(context: Context) {
        manager = context.getSystemService(ConnectivityManager::class.java)
    }

    fun networkIdentity(): Long? = manager?.activeNetwork?.networkHandle

    fun automaticSwitchAllowed(): Boolean {
        val connectivity = manager ?: return false
        val active = connectivity.activeNetwork ?: return false
        val capabilities = connectivity.getNetworkCapabilities(active) ?: return false
        return allowed() &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    fun allowed(): Boolean {
        // Before initialize, allowed returns true, while automaticSwitchAllowed gives false and
        // networkIdentity gives null.
        val connectivity = manager ?: return true
        val active = connectivity.activeNetwork ?: return false
        val capabilities = connectivity.getNetworkCapabilities(active) ?: return false
        // A proxy counts if the system default proxy or either JVM proxy-host property is set.
        val systemProxy =
            connectivity.defaultProxy != null ||
                !System.getProperty("http.proxyHost").isNullOrBlank() ||
                !System.getProperty("https.proxyHost").isNullOrBlank()
        return permitsRecovery(
            hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
            hasVpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN),
            hasProxy = systemProxy,
        )
    }
}
