/*
 * Routes backend traffic through a signed, switchable API origin and keeps a recovery resolver for
 * reaching it. initialize loads a public key and restores the last stored signed configuration
 * into an ApiOriginRegistry. Each packet the registry persists is written to preferences, gets a
 * fresh RecoveryDns and clears the bootstrap client's pooled connections. requestRefresh,
 * ensureBootstrapped and monitor all lead to refreshBlocking, which fetches signed packets from
 * every bootstrap origin and feeds the verified versions back to the registry as a probe round.
 * Before initialize runs, or when it returns early, every accessor falls back to the default
 * origin and system DNS.
 */
package com.example.streamingapp.data.connection

import android.content.Context
import android.net.ConnectivityManager
import com.example.streamingapp.BuildConfig
import com.example.streamingapp.R
import com.example.streamingapp.data.update.preferencesUpdateOriginRegistry
import com.example.streamingapp.domain.connection.ApiOriginRegistry
import com.example.streamingapp.domain.connection.ApiOriginState
import com.example.streamingapp.domain.connection.SignedApiConnection
import com.example.streamingapp.domain.connection.verifiedApiTransportFailure
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Dns
import okhttp3.EventListener

object ApiConnection {
    private val DEFAULT = BuildConfig.API_BASE_URL.trimEnd('/').removeSuffix("/api")
    private val API_BASE_URL = "$DEFAULT/api/"
    private const val CONFIGURATION = "signedConfigurationV2"

    /**
     * Returned by state whenever no registry exists: version 0 at the default origin, and it never
     * changes.
     */
    private val unavailableState: StateFlow<ApiOriginState> =
        MutableStateFlow(
            ApiOriginState(
                version = 0,
                origin = DEFAULT
            )
        ).asStateFlow()

    private val lock = Any()
    private val gson = Gson()

    // Guarded by lock.
    private var attempted = false
    /**
     * System.nanoTime of the last refresh round, used for the 3-second throttle in
     * refreshBlocking.
     */
    private var lastAttempt = 0L

    @Volatile
    private var registry: ApiOriginRegistry? = null

    @Volatile
    private var recoveryDns: RecoveryDns? = null

    val state: StateFlow<ApiOriginState>
        get() = registry?.state ?: unavailableState

    fun apiBaseUrl(): String = registry?.state?.value?.origin?.let { "$it/api/" } ?: "$DEFAULT/api/"

    fun initialize(context: Context) {
        // Signed origin management only applies when the base URL points at the default backend.
        if (API_BASE_URL.trimEnd('/').removeSuffix("/api") != DEFAULT) return
        val appContext = context.applicationContext
        RecoveryNetworkPolicy.initialize(appContext)
        val preferences = context.getSharedPreferences("absolute_cinema_api_connection", Context.MODE_PRIVATE)
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // A factory rather than one instance, so each persisted packet can swap in a new
        // RecoveryDns; lookups use the active network's resolver and fall back to Dns.SYSTEM when
        // there is no ConnectivityManager or active network.
        val newDns = { RecoveryDns(resolve = { host -> connectivity?.activeNetwork?.getAllByName(host)?.toList() ?: Dns.SYSTEM.lookup(host) }, networkIdentity = { connectivity?.activeNetwork?.networkHandle }) }
        recoveryDns = newDns()
        // Inside apply, remove is the editor's own, so the old "signedConfiguration" key and every
        // "dns:" entry are dropped and committed synchronously on each initialize.
        preferences.edit()
            .remove("signedConfiguration")
            .apply { preferences.all.keys.filter { it.startsWith("dns:") }.forEach(::remove) }
            .commit()
        val publicKey = context.resources.openRawResource(R.raw.api_connection_public_key)
            .bufferedReader()
            .use { it.readText() }
        val updateOrigins = preferencesUpdateOriginRegistry(appContext)
        registry = ApiOriginRegistry(
            publicKeyPem = publicKey,
            defaultOrigin = DEFAULT,
            persist = { packet -> check(preferences.edit().putString(CONFIGURATION, gson.toJson(packet)).commit()); recoveryDns = newDns(); bootstrap.connectionPool.evictAll() },
            onAppUpdate = updateOrigins::accept,
            onDownloadRecoveries = updateOrigins::setRecoveryOrigins
            ).also { registry ->
            preferences.getString(CONFIGURATION, null)
                ?.let { runCatching { gson.fromJson(it, SignedApiConnection::class.java) }.getOrNull() }
                ?.let { registry.accept(it, restored = true) }
        }
    }

    fun isInitialized(): Boolean = registry != null

    fun accept(packet: SignedApiConnection) { registry?.accept(packet) }
    fun isBackendOrigin(url: String): Boolean = registry?.isKnownOrigin(url) == true
    fun isBackendUrl(url: String): Boolean = registry?.isBackendUrl(url) == true
    fun destination(url: String): String = registry?.destinationFor(url) ?: url

    @Throws(UnknownHostException::class)
    fun lookup(host: String): List<InetAddress> {
        // Only hosts of bootstrap origins may use recovery DNS, and only while the policy allows
        // it; every other host goes to system DNS.
        val isBackendHost = registry?.bootstrapOrigins().orEmpty().any { URI(it).host == host }
        return if (isBackendHost && RecoveryNetworkPolicy.allowed()) recoveryDns?.lookup(host) ?: Dns.SYSTEM.lookup(host) else Dns.SYSTEM.lookup(host)
    }

    /**
     * Built on first use; unlike lookup, its resolver tries recovery DNS for any host while the
     * policy allows, and the listener reports the address each connection actually reached.
     */
    private val bootstrap by lazy {
        recoveryHttpClient(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                return if (RecoveryNetworkPolicy.allowed()) recoveryDns?.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname) else Dns.SYSTEM.lookup(hostname)
            }
        }) {
            object : EventListener() {
                override fun connectionAcquired(call: Call, connection: Connection) {
                    recoveryDns?.connected(call.request().url.host, connection.route().socketAddress.address)
                }
            }
        }
    }

    private val refreshExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "signed-connection-refresh").apply { isDaemon = true }
    }
    private val refreshRunning = AtomicBoolean(false)

    fun requestRefresh() {
        // At most one refresh is queued or running; calls made meanwhile are dropped, and the
        // finally resets the flag even if the round throws.
        if (!refreshRunning.compareAndSet(false, true)) return
        refreshExecutor.execute {
            try {
                refreshBlocking()
            } finally {
                refreshRunning.set(false)
            }
        }
    }

    @Volatile
    private var initialRefreshComplete: Boolean = false

    /**
     * Keeps requesting until one round has finished, whether or not it succeeded, since the flag
     * is set in a finally.
     */
    fun ensureBootstrapped() {
        if (!initialRefreshComplete) requestRefresh()
    }

    fun dnsFailureAllowsAutomaticSwitch(origin: String): Boolean {
        if (!RecoveryNetworkPolicy.automaticSwitchAllowed()) return false
        val host = runCatching { URI(origin).host }.getOrNull() ?: return false
        if (host.matches(Regex("[0-9.]+"))) return false
        return recoveryDns?.freshResolutionFailed(host) == true
    }

    fun refreshBlocking() {
        synchronized(lock) {
            val currentRegistry = registry ?: return
            val now = System.nanoTime()
            // A call within 3 seconds of the previous attempt returns without work; the lock also
            // makes concurrent callers wait their turn.
            if (attempted && now - lastAttempt < TimeUnit.SECONDS.toNanos(3)) return
            lastAttempt = now
            attempted = true
            val verifiedVersions = CopyOnWriteArrayList<Pair<String, Long>>()
            val origins = currentRegistry.bootstrapOrigins()
            val startIdentity = RecoveryNetworkPolicy.networkIdentity()
            try {
                // Only hosts of https origins get a background DNS refresh; when it finishes,
                // pooled connections are evicted so new ones use the new answers.
                recoveryDns?.refreshAsync(origins.filter { it.startsWith("https://") }.map { URI(it).host }) {
                    bootstrap.connectionPool.evictAll()
                }
                // The callback may run on several threads, hence the CopyOnWriteArrayList; each
                // accepted packet adds its origin and the "version" field of its Base64-decoded
                // JSON payload.
                SignedConnectionFetcher(bootstrap).fetchFromOrigins(origins) { origin, packet ->
                    if (currentRegistry.accept(packet)) {
                        recoveryDns?.verified(URI(origin).host)
                        val payload = String(Base64.getDecoder().decode(packet.payload))
                        verifiedVersions.add(origin to JsonParser.parseString(payload).asJsonObject.get("version").asLong)
                    }
                }
                // Origins whose host recently got a filtering answer don't count as verified.
                val verified = verifiedVersions.toList().filter { (origin, _) ->
                    recoveryDns?.hasRecentFilteringAnswer(URI(origin).host) != true
                }
                val currentState = currentRegistry.state.value
                val recoveredNetwork = recoveryRoundNetworkAllowed(startIdentity, RecoveryNetworkPolicy.networkIdentity(), RecoveryNetworkPolicy.allowed())
                val transportFailure = verifiedApiTransportFailure(
                    state = currentState,
                    attempted = origins,
                    verified = verified,
                    networkAllowed = recoveredNetwork
                )
                // The round reaches the registry only when recoveryRoundNetworkAllowed, given the
                // network identity from before and after the fetch plus the current policy,
                // returns true.
                if (recoveredNetwork) {
                    currentRegistry.applyVerifiedProbeRound(
                        expectedVersion = currentState.version,
                        reachable = verified,
                        transportFailure = transportFailure
                    )
                }
            } finally {
                initialRefreshComplete = true
            }
        }
    }

    /**
     * Runs on the IO dispatcher and repeats every 10 seconds until cancelled; since that exceeds
     * the 3-second throttle, each pass runs a full round unless another caller ran one just
     * before.
     */
    suspend fun monitor() = withContext(Dispatchers.IO) { while (isActive) { refreshBlocking(); delay(10_000L) } }
}
