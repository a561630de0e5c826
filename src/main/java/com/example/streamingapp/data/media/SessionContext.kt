/*
 * Groups a device, key, purpose, owner scope and expiry as one file-private record.
 */
package com.example.streamingapp.data.media

private data class SessionContext(
    val deviceUid: String,
    val keyId: String,
    val purpose: String,
    val ownerScope: String,
    val expiresAt: Long,
)
