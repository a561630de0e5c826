@file:JvmName("RecoveryNetworkPolicyKt")

package com.example.streamingapp.data.connection

fun permitsRecovery(
    hasInternet: Boolean,
    hasVpn: Boolean,
    hasProxy: Boolean,
): Boolean = hasInternet && !hasVpn && !hasProxy

// Allowed only when a known network stayed the same for the whole round.
fun recoveryRoundNetworkAllowed(
    before: Long?,
    after: Long?,
    directAllowed: Boolean,
): Boolean = directAllowed && before != null && before == after
