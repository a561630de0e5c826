/*
 * Holds the active backend origin and decides which URLs count as backend traffic. It verifies
 * RSA-signed connection packets and applies the accepted ones to a versioned state flow. That
 * state drives `bootstrapOrigins`, failover choices from probe results, and the rewriting of
 * backend URLs onto the active origin. Every public method is `@Synchronized`, so packet
 * acceptance, failover and URL checks see a consistent state and a consistent `knownOrigins`.
 * Callers normally restore a persisted packet with `restored = true`, then feed fresh packets and
 * probe rounds.
 */
package com.example.streamingapp.domain.connection

import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.google.gson.JsonParser
import java.net.URI
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * `persist` receives a packet only when it raises the version and is not a restore. `epochSeconds`
 * is the clock used for the freshness window. The two other callbacks receive the optional
 * app-update and download-recovery sections of each accepted packet.
 */
class ApiOriginRegistry(
    publicKeyPem: String,
    val defaultOrigin: String,
    private val persist: (SignedApiConnection) -> Unit = {},
    private val epochSeconds: () -> Long = { System.currentTimeMillis() / 1000 },
    private val onAppUpdate: (UpdateOriginConfiguration) -> Unit = {},
    private val onDownloadRecoveries: (List<String>) -> Unit = {},
) {
    // The PEM armour lines and all whitespace are stripped, leaving the Base64 DER body that
    // `X509EncodedKeySpec` expects. A malformed key fails construction rather than later
    // verification.
    private val key = KeyFactory.getInstance("RSA").generatePublic(
        X509EncodedKeySpec(
            Base64.getDecoder().decode(
                publicKeyPem
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replace(Regex("\\s"), ""),
            ),
        ),
    )

    // Packets name their signing key by the first 32 hex chars of the PEM's SHA-256.
    private val keyId = MessageDigest
        .getInstance("SHA-256")
        .digest(publicKeyPem.toByteArray())
        .joinToString("") { "%02x".format(it) }
        .take(32)
    // The state starts at version 0 on the default origin, so any packet must carry version 0 or
    // higher. A version-0 packet must also match this initial configuration exactly.
    private val mutableState = MutableStateFlow(
        ApiOriginState(
            version = 0,
            origin = defaultOrigin,
        ),
    )
    val state: StateFlow<ApiOriginState> = mutableState.asStateFlow()
    // This set is rebuilt on every accepted packet from the default origin, the origin and the
    // recovery domains; recovery origins are not included. The URL checks below consult it.
    private val knownOrigins = linkedSetOf(defaultOrigin)

    // Every failure returns false instead of throwing, because the whole body runs in
    // `runCatching`. This covers bad Base64, invalid JSON, the `require` calls and malformed URIs.
    // Checks run from cheap to costly: key id and sizes, then signature, then content.
    @Synchronized
    fun accept(
        packet: SignedApiConnection,
        restored: Boolean = false,
    ): Boolean {
        return runCatching {
            // The size caps bound the decoding and RSA work done on packets that would be rejected
            // anyway.
            if (packet.keyId != keyId || packet.payload.length > 16_384 || packet.signature.length > 1_024) {
                return@runCatching false
            }
            // The signature covers the decoded payload bytes, so the JSON is parsed only after
            // verification succeeds.
            val payload = Base64.getDecoder().decode(packet.payload)
            val signature = Signature.getInstance("SHA256withRSA").run {
                initVerify(key)
                update(payload)
                verify(Base64.getDecoder().decode(packet.signature))
            }
            if (!signature) return@runCatching false
            val json = JsonParser.parseString(payload.toString(Charsets.UTF_8)).asJsonObject
            if (
                json.get("purpose")?.asString != "moviebox-api-connection" ||
                json.get("schema")?.asInt != 1
            ) return@runCatching false
            // The version must be a JSON number whose literal text is a plain non-negative
            // integer. Texts such as 1.0, 1e3 or -1 fail the regex even when numeric.
            val versionPrimitive = json.getAsJsonPrimitive("version") ?: return@runCatching false
            if (!versionPrimitive.isNumber) return@runCatching false
            val versionText = versionPrimitive.asString
            if (!versionText.matches(Regex("0|[1-9][0-9]*"))) {
                return@runCatching false
            }
            val version = versionText.toLongOrNull() ?: return@runCatching false
            val origin = json.get("origin")?.asString ?: return@runCatching false
            val issuedPrimitive = json.getAsJsonPrimitive("issuedAt")
                ?: return@runCatching false
            if (!issuedPrimitive.isNumber) return@runCatching false
            val issuedAtText = issuedPrimitive.asString
            if (!issuedAtText.matches(Regex("[0-9]{1,12}"))) {
                return@runCatching false
            }
            // Fresh packets must be issued within the last 10 minutes (2 minutes of clock skew allowed).
            if (!restored && issuedPrimitive.asLong !in epochSeconds() - 600..epochSeconds() + 120) {
                return@runCatching false
            }
            val current = mutableState.value
            // An `automaticFailover` that is present but not a boolean throws in `require` and
            // rejects the packet. An absent one means false.
            val automaticFailover =
                json.get("automaticFailover")?.also {
                    require(it.isJsonPrimitive && it.asJsonPrimitive.isBoolean)
                }?.asBoolean ?: false
            // A null or absent `recoveryOrigins` yields an empty list. Otherwise it must be an
            // array of at most 4 distinct strings, each passing `isPublicRecoveryOrigin`.
            val recoveryOrigins =
                json.get("recoveryOrigins")
                    ?.takeUnless { it.isJsonNull }
                    ?.let {
                        if (!it.isJsonArray || it.asJsonArray.size() > 4) {
                            return@runCatching false
                        }
                        it.asJsonArray.map { value ->
                            if (!value.isJsonPrimitive || !value.asJsonPrimitive.isString) {
                                return@runCatching false
                            }
                            value.asString
                        }.also { origins ->
                            if (
                                origins.distinct().size != origins.size ||
                                origins.any { origin -> !isPublicRecoveryOrigin(origin) }
                            ) {
                                return@runCatching false
                            }
                        }
                    }.orEmpty()
            // Versions are non-decreasing: an older packet is refused, while an equal one is
            // allowed only under the sameness check below.
            if (version !in 0 until 9_007_199_254_740_991L || version < current.version || !validOrigin(origin)) {
                return@runCatching false
            }
            // An absent field keeps the current list rather than clearing it. A present one must
            // be an array of at most 4 distinct valid origins, or `require` rejects the packet.
            fun domains(field: String, fallback: List<String>): List<String> {
                val array = json.get(field) ?: return fallback
                require(array.isJsonArray && array.asJsonArray.size() <= 4)
                return array.asJsonArray.map {
                    require(it.isJsonPrimitive && it.asJsonPrimitive.isString)
                    it.asString
                }.also {
                    require(
                        it.distinct().size == it.size &&
                            it.all { domain -> validOrigin(domain) },
                    )
                }
            }
            val recoveryDomains = domains("recoveryDomains", current.recoveryDomains)
            val downloadRecoveryDomains =
                domains("downloadRecoveryDomains", current.downloadRecoveryDomains)
            if (downloadRecoveryDomains.any { URI(it).port != -1 }) return@runCatching false
            // A packet repeating the current version must describe exactly the current configuration.
            if (version == current.version && (
                    origin != current.configuredOrigin ||
                        recoveryOrigins != current.recoveryOrigins ||
                        recoveryDomains != current.recoveryDomains ||
                        downloadRecoveryDomains != current.downloadRecoveryDomains ||
                        automaticFailover != current.automaticFailover
                    )
            ) {
                return@runCatching false
            }
            // These origins become `knownOrigins` and the allowed set for `originAliases`; the
            // default origin is always kept.
            val origins = (recoveryDomains + origin + defaultOrigin).toSet()
            val primaryDomain = json.get("primaryDomain")?.asString ?: origin
            require(primaryDomain == origin)
            // `previousOrigin` may be absent or JSON null, and anything else rejects the packet.
            require(json.get("previousOrigin")?.isJsonNull != false)
            json.get("originAliases")?.also {
                require(
                    it.isJsonArray &&
                        it.asJsonArray.all { value ->
                            value.isJsonPrimitive &&
                                value.asJsonPrimitive.isString &&
                                value.asString in origins
                        },
                )
            }
            // Persisting happens before the state changes, so only packets that passed every check
            // above are stored.
            if (version > current.version && !restored) {
                persist(packet)
            }
            // These side effects also run for an equal-version packet. Replaying the current
            // configuration refreshes callbacks and known origins without touching the state.
            onDownloadRecoveries(downloadRecoveryDomains)
            knownOrigins.clear()
            knownOrigins += origins
            // An equal version leaves the state unchanged, which keeps any failover origin chosen
            // by `useReachableOrigin`.
            if (version > current.version) {
                mutableState.value =
                    ApiOriginState(
                        version = version,
                        origin = origin,
                        recoveryOrigins = recoveryOrigins,
                        configuredOrigin = origin,
                        recoveryDomains = recoveryDomains,
                        downloadRecoveryDomains = downloadRecoveryDomains,
                        primaryDomain = primaryDomain,
                        automaticFailover = automaticFailover,
                    )
            }
            // A malformed app update section never rejects the connection packet itself.
            runCatching {
                // The app-update schema must be the literal number 1 and its version a plain
                // integer; otherwise the callback is skipped silently.
                json.getAsJsonObject("appUpdate")?.let { update ->
                    val updateSchema = update.get("schema")?.asJsonPrimitive
                    val updateVersion = update.get("version")?.asJsonPrimitive
                    val updateOrigin = update.get("origin")?.asJsonPrimitive
                    if (
                        updateSchema != null && updateVersion != null && updateOrigin != null &&
                        updateSchema.isNumber &&
                        updateSchema.asString == "1" &&
                        updateVersion.isNumber &&
                        updateVersion.asString.matches(Regex("0|[1-9][0-9]*")) &&
                        updateOrigin.isString
                    ) {
                        updateVersion.asString.toLongOrNull()?.let { configurationVersion ->
                            onAppUpdate(
                                UpdateOriginConfiguration(
                                    schema = 1,
                                    version = configurationVersion,
                                    origin = updateOrigin.asString,
                                    automaticFailover =
                                        update.get("automaticFailover")
                                            ?.also {
                                                require(
                                                    it.isJsonPrimitive &&
                                                        it.asJsonPrimitive.isBoolean,
                                                )
                                            }
                                            ?.asBoolean ?: false,
                                ),
                            )
                        }
                    }
                }
            }
            true
        }.getOrDefault(false)
    }

    // The configured origin comes first, then the default, recovery domains and recovery origins.
    // Order is preserved and duplicates are dropped, so callers can try them in sequence.
    @Synchronized
    fun bootstrapOrigins(): List<String> =
        (
            listOf(mutableState.value.configuredOrigin, defaultOrigin) +
                mutableState.value.recoveryDomains +
                mutableState.value.recoveryOrigins
            ).distinct()

    // Only the active `origin` changes here. `configuredOrigin`, version and lists stay, so a
    // later packet or call can move back.
    @Synchronized
    fun useReachableOrigin(
        origin: String,
        dnsFailure: Boolean = false,
        transportFailure: Boolean = false,
    ): Boolean {
        val state = mutableState.value
        // The configured origin is always allowed. Any other origin needs automatic failover
        // enabled, a reported DNS or transport failure, and membership in `recoveryDomains`.
        if (
            origin != state.configuredOrigin &&
            (
                !state.automaticFailover ||
                    (!dnsFailure && !transportFailure) ||
                    origin !in state.recoveryDomains
                )
        ) {
            return false
        }
        if (origin !in bootstrapOrigins()) return false
        mutableState.value = state.copy(origin = origin)
        return true
    }

    // Each pair is an origin and the packet version its probe saw. A probe made against a
    // different version is ignored.
    @Synchronized
    fun selectReachableOrigin(
        reachable: List<Pair<String, Long>>,
        dnsFailure: Boolean = false,
        transportFailure: Boolean = false,
    ): String? {
        val state = mutableState.value
        val allowed = reachable
            .filter { (origin, probeVersion) ->
                probeVersion == state.version && origin in bootstrapOrigins()
            }
            .map { it.first }
        // The configured origin wins whenever it is reachable. For example, with `recoveryDomains`
        // [a, b], version 3 and reachable [(b, 3), (a, 2)], a is filtered out by version, and b is
        // returned only under failover with a failure.
        if (state.configuredOrigin in allowed) return state.configuredOrigin
        if (
            !state.automaticFailover || (!dnsFailure && !transportFailure)
        ) return null
        return state.recoveryDomains.firstOrNull { it in allowed }
    }

    // Applies a probe round only if no newer packet arrived since the probes started. Nested calls
    // re-enter the same monitor.
    @Synchronized
    fun applyVerifiedProbeRound(
        expectedVersion: Long,
        reachable: List<Pair<String, Long>>,
        transportFailure: Boolean,
    ): Boolean {
        // `expectedVersion` is the version the caller started probing with; a mismatch means the
        // results are stale.
        if (mutableState.value.version != expectedVersion) return false
        val origin =
            selectReachableOrigin(
                reachable = reachable,
                transportFailure = transportFailure,
            ) ?: return false
        return useReachableOrigin(origin = origin, transportFailure = transportFailure)
    }

    @Synchronized
    fun isKnownOrigin(url: String): Boolean =
        runCatching {
            val uri = URI(url)
            val scheme = when (uri.scheme) {
                "ws" -> "http"
                "wss" -> "https"
                else -> uri.scheme
            }
            uri.rawUserInfo == null &&
                "$scheme://${uri.rawAuthority}" in knownOrigins
        }.getOrDefault(false)

    // Same origin test as `isKnownOrigin`, and additionally the raw path must start with one of
    // the four backend prefixes.
    @Synchronized
    fun isBackendUrl(url: String): Boolean =
        runCatching {
            val uri = URI(url)
            val scheme = when (uri.scheme) {
                "ws" -> "http"
                "wss" -> "https"
                else -> uri.scheme
            }
            uri.rawUserInfo == null &&
                "$scheme://${uri.rawAuthority}" in knownOrigins &&
                (
                    uri.rawPath.startsWith("/api/") ||
                        uri.rawPath.startsWith("/connection/") ||
                        uri.rawPath.startsWith("/v1/media/") ||
                        uri.rawPath.startsWith("/storage/")
                    )
        }.getOrDefault(false)

    // Rewrites backend URLs on any known origin to the currently active origin; other URLs pass through.
    @Synchronized
    fun destinationFor(url: String): String =
        runCatching {
            val uri = URI(url)
            val scheme = when (uri.scheme) {
                "ws" -> "http"
                "wss" -> "https"
                else -> uri.scheme
            }
            val requestOrigin = "$scheme://${uri.rawAuthority}"
            if (
                uri.rawUserInfo != null ||
                requestOrigin !in knownOrigins ||
                !(
                    uri.rawPath.startsWith("/api/") ||
                        uri.rawPath.startsWith("/connection/") ||
                        uri.rawPath.startsWith("/v1/media/") ||
                        uri.rawPath.startsWith("/storage/")
                    )
            ) {
                return@runCatching url
            }
            var base = mutableState.value.origin
            if (setOf("ws", "wss").contains(uri.scheme)) base = base.replaceFirst("http", "ws")
            base + uri.rawPath + uri.rawQuery?.let { "?$it" }.orEmpty()
        }.getOrDefault(url)

    private fun validOrigin(origin: String) =
        runCatching {
            val uri = URI(origin)
            val host = uri.host ?: return@runCatching false
            val canonical = "https://$host${if (uri.port == -1 || uri.port == 443) "" else ":${uri.port}"}"
            uri.scheme == "https" &&
                uri.rawUserInfo == null &&
                uri.rawQuery == null &&
                uri.rawFragment == null &&
                uri.rawPath.isEmpty() &&
                origin == canonical &&
                (uri.port == -1 || uri.port in 1..65_535) &&
                host.length <= 253 &&
                host.matches(Regex("[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?(?:\\.[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?)+")) &&
                !host.matches(Regex("[0-9.]+")) &&
                listOf(".local", ".localhost", ".internal", ".test", ".invalid")
                    .none { host.endsWith(it) }
        }.getOrDefault(false)
}
