/*
 * Parsed addresses whose presence marks a resolution as a filtering answer.
 */
@file:JvmName("RecoveryDnsKt")

package com.example.streamingapp.data.connection

import java.net.InetAddress

internal val filteringDnsAddresses =
    setOf("10.10.34.34", "10.10.34.35", "10.10.34.36", "d0::11")
        .map(InetAddress::getByName)
        .toSet()
