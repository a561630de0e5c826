/*
 * The Android network posture sent with the update envelope: whether the app, playback and
 * downloads may run over a VPN, and whether the server named the app's VPN rule at all.
 */
package com.example.streamingapp.data.update

data class AndroidNetworkAccessPolicy(
    val allowAppVpn: Boolean = false,
    val allowPlaybackVpn: Boolean = true,
    val allowDownloadVpn: Boolean = true,
    val appVpnConfigured: Boolean = false,
)
