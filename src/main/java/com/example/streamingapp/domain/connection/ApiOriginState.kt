/*
 * Snapshot of API origin settings: configuredOrigin and primaryDomain default to origin, recovery
 * lists default to empty, and automaticFailover defaults off.
 */
package com.example.streamingapp.domain.connection

data class ApiOriginState(
    val version: Long,
    val origin: String,
    val recoveryOrigins: List<String> = emptyList(),
    val configuredOrigin: String = origin,
    val recoveryDomains: List<String> = emptyList(),
    val downloadRecoveryDomains: List<String> = emptyList(),
    val primaryDomain: String = origin,
    val automaticFailover: Boolean = false
)
