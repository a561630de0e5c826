/*
 * Holds the current update-origin configuration and derives the trust policy and download URLs
 * from it. accept replaces the configuration only with a newer valid one, and it persists that one
 * first. setRecoveryOrigins stores alternate origins that downloadCandidates uses only when
 * failover is enabled and DNS failed. Both fields are @Volatile and their writers are
 * @Synchronized, so readers always see a whole replacement.
 */
package com.example.streamingapp.domain.update

import com.example.streamingapp.domain.connection.isPublicRecoveryOrigin
import java.net.URI

class UpdateOriginRegistry(
    initial: UpdateOriginConfiguration = UpdateOriginConfiguration(),
    private val persist: (UpdateOriginConfiguration) -> Unit = {}
) {
    @Volatile
    private var configuration = if (valid(initial)) {
        initial
    } else {
        UpdateOriginConfiguration()
    }
    @Volatile private var recoveryOrigins: List<String> = emptyList()

    @Synchronized
    fun setRecoveryOrigins(origins: List<String>) {
        // Allows at most 8 origins with no duplicates, each of which passes the same check as a
        // configuration origin. Breaking any of these throws IllegalArgumentException.
        require(
            origins.size <= 8 &&
                origins.distinct().size == origins.size &&
                origins.all { runCatching { valid(UpdateOriginConfiguration(origin = it)) }.getOrDefault(false) }
        )
        recoveryOrigins = origins.toList()
    }

    fun downloadCandidates(url: String, dnsFailure: Boolean = false): List<String> {
        val primary = routeApk(url)
        // routeApk runs first and can throw. Without both the flag and a DNS failure, only the
        // primary URL is returned.
        if (!configuration.automaticFailover || !dnsFailure) return listOf(primary)
        val path = URI(primary).rawPath
        return (listOf(primary) + recoveryOrigins.map { origin -> origin + path }).distinct()
    }

    @Synchronized
    fun accept(next: UpdateOriginConfiguration): Boolean {
        // The version must be strictly greater, so an equal version with different contents is
        // refused. If persist throws, the in-memory configuration stays unchanged.
        if (valid(next) && next.version > configuration.version) {
            persist(next)
            configuration = next
            return true
        }
        return false
    }

    fun isCurrent(value: UpdateOriginConfiguration): Boolean {
        return configuration == value
    }

    fun policy(): UpdateTrustPolicy {
        val uri = URI(configuration.origin)
        val port = uri.port.takeIf { it != -1 } ?: if (uri.scheme == "https") 443 else 80
        val host = uri.host!!
        return UpdateTrustPolicy.production().copy(
            scheme = uri.scheme,
            host = host,
            port = port,
            manifestUrl = configuration.origin + "/releases/android/latest.json",
            latestApkUrl = configuration.origin +
                "/releases/android/absolute-cinema-latest.apk",
            allowCleartext = uri.scheme == "http"
        )
    }

    /** Rebind only a trusted APK path to the current origin. */
    fun routeApk(url: String): String {
        val source = runCatching { URI(url) }.getOrNull()
            ?: throw UpdateManifestException(UpdateFailureReason.UNTRUSTED_ORIGIN)
        val active = policy()
        // Only the source path survives, and the source host is replaced by the current origin.
        val target = configuration.origin + source.rawPath
        val allowed = (source.scheme == "https" ||
            isPublicRecoveryOrigin(source.scheme + "://" + source.rawAuthority)) &&
            !source.host.isNullOrBlank() &&
            source.rawUserInfo == null &&
            source.rawQuery == null &&
            source.rawFragment == null &&
            (source.scheme != "https" || source.port in setOf(-1, 443)) &&
            active.acceptsDownloadApk(target)
        if (!allowed) throw UpdateManifestException(
            UpdateFailureReason.UNTRUSTED_ORIGIN
        )
        return target
    }

    // Public recovery origins skip the host-name checks.
    private fun valid(value: UpdateOriginConfiguration): Boolean = runCatching {
        val host = URI(value.origin).host ?: return@runCatching false
        value.schema == 1 &&
            value.version in 0..9_007_199_254_740_991L &&
            (isPublicRecoveryOrigin(value.origin) ||
                (value.origin == "https://$host" &&
                    host.length <= 253 &&
                    Regex("[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?(?:\\.[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?)+")
                        .matches(host) &&
                    !Regex("[0-9.]+").matches(host) &&
                    listOf(".local", ".localhost", ".internal").none(host::endsWith)))
    }.getOrDefault(false)

}
