/*
 * Records one authorization that stays valid only for the same owner, install, asset, purpose and
 * boot, and only while the time elapsed since issue stays under the server TTL, which is capped at
 * 2,592,000 seconds (30 days).
 */
package com.example.streamingapp.data.media

internal data class MediaCacheAuthorization(
    val owner: String,
    val install: String,
    val asset: String,
    val purpose: String,
    val serverIssuedAtSeconds: Long,
    val serverExpiresAtSeconds: Long,
    val issuedElapsedMs: Long,
    val bootCount: Int,
) {
    fun allows(
        currentOwner: String, currentInstall: String, currentAsset: String,
        currentPurpose: String, nowElapsedMs: Long, currentBootCount: Int,
    ): Boolean {
        // The elapsed clock restarts at reboot, so an equal boot count is what keeps nowElapsedMs
        // comparable with issuedElapsedMs.
        if (
            owner != currentOwner || install != currentInstall || asset != currentAsset ||
            purpose != currentPurpose || bootCount < 0 || bootCount != currentBootCount ||
            issuedElapsedMs < 0L || nowElapsedMs < issuedElapsedMs ||
            serverIssuedAtSeconds <= 0L || serverExpiresAtSeconds <= serverIssuedAtSeconds
        ) return false
        val ttlSeconds = serverExpiresAtSeconds - serverIssuedAtSeconds
        // Example: issued at 1000 s and expiring at 4600 s gives a TTL of 3600; with
        // issuedElapsedMs 5000, the authorization holds until now reaches 3,605,000.
        return ttlSeconds in 1..MAX_OFFLINE_SECONDS &&
            nowElapsedMs - issuedElapsedMs < ttlSeconds * 1_000
    }

    companion object {
        const val MAX_OFFLINE_SECONDS = 2_592_000L
    }
}
