/*
 * Resolves hostnames for OkHttp by running the injected resolver on a small background pool and
 * adding stored addresses from read. refreshAsync and lookup both go through probe, which keeps
 * one running resolution per hostname. Each finished resolution fills the maps that lookup,
 * freshResolutionFailed and hasRecentFilteringAnswer read. connected records an accepted address,
 * which verified later hands to persist.
 */
@file:JvmName("RecoveryDns")

package com.example.streamingapp.data.connection

import com.example.streamingapp.domain.connection.isPublicRecoveryOrigin
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.Dns

class RecoveryDns(
    private val resolve: (String) -> List<InetAddress> = Dns.SYSTEM::lookup,
    private val read: (String) -> List<String> = { emptyList() },
    private val persist: (String, List<String>) -> Unit = { _, _ -> },
    private val nowNanos: () -> Long = System::nanoTime,
    private val networkIdentity: () -> Long? = { 0L },
) : Dns {
    // Records whether a resolution contained any of filteringDnsAddresses, with its nanoTime and
    // the network identity it belongs to.
    private data class FilteringAnswer(val seenAt: Long, val network: Long?, val filtered: Boolean)
    private val filteringAnswers = ConcurrentHashMap<String, FilteringAnswer>()
    private val connected = ConcurrentHashMap<String, String>()
    private val negativeResolution = ConcurrentHashMap<String, Boolean>()
    private val lastProbe = ConcurrentHashMap<String, List<String>>()
    private val freshAddresses = ConcurrentHashMap<String, List<InetAddress>>()
    private val inFlight =
        ConcurrentHashMap<String, FutureTask<List<InetAddress>>>()
    // Two threads plus a queue of 12 allow at most 14 waiting or running probes. Past that,
    // execute throws and probe returns null; idle daemon threads end after 30 seconds.
    private val executor =
        ThreadPoolExecutor(
            2,
            2,
            30,
            TimeUnit.SECONDS,
            ArrayBlockingQueue(12),
            ThreadFactory { Thread(it, "recovery-dns").apply { isDaemon = true } },
        ).apply { allowCoreThreadTimeOut(true) }
    @Volatile private var onDnsChange: () -> Unit = {}

    fun refreshAsync(
        hostnames: List<String>,
        onChanged: () -> Unit,
    ) {
        // Replaces the callback for every later change report, including reports from probes
        // already running.
        onDnsChange = onChanged
        hostnames.distinct().forEach(::probe)
    }

    // Reuses a running resolution for the hostname or starts a new one; null when the executor rejects it.
    private fun probe(hostname: String): FutureTask<List<InetAddress>>? = synchronized(inFlight) {
        val existing = inFlight[hostname]
        // A finished task is replaced with a new one; remove(key, value) here and in done() leaves
        // a newer entry alone.
        existing?.takeIf { !it.isDone } ?: run {
            existing?.let { inFlight.remove(hostname, it) }
            val task =
                object : FutureTask<List<InetAddress>>({
                    val network = networkIdentity()
                    val addresses =
                        try {
                            resolve(hostname).also { negativeResolution[hostname] = it.isEmpty() }
                        } catch (_: UnknownHostException) {
                            negativeResolution[hostname] = true
                            emptyList()
                        }
                    // Identity is read before and after resolving, so a filtering answer is never
                    // recorded against a network that changed mid-lookup.
                    if (network == networkIdentity()) {
                        filteringAnswers[hostname] =
                            FilteringAnswer(
                                nowNanos(),
                                network,
                                addresses.any(filteringDnsAddresses::contains),
                            )
                    }
                    val public =
                        addresses
                            .filter {
                                isPublicRecoveryOrigin(
                                    "http://${it.hostAddress}",
                                )
                            }.distinct()
                    if (public.isNotEmpty()) {
                        freshAddresses[hostname] = public
                        val hostAddresses = public.mapNotNull { it.hostAddress }
                        // put returns the previous list, so onDnsChange fires on the first
                        // accepted result and on any change in content or order, but not on an
                        // identical repeat.
                        if (lastProbe.put(hostname, hostAddresses) != hostAddresses) {
                            onDnsChange()
                        }
                    }
                    public
                }) {
                    override fun done() {
                        inFlight.remove(hostname, this)
                    }
                }
            // Stored before execute and inside the lock, so concurrent callers reuse this task.
            inFlight[hostname] = task
            try {
                executor.execute(task)
                task
            } catch (_: RejectedExecutionException) {
                inFlight.remove(hostname, task)
                null
            }
        }
    }

    // Waits up to 250 ms for a probe; a timeout, failure or rejection falls back to the last
    // accepted addresses. Up to four read entries that pass isPublicRecoveryOrigin are appended,
    // duplicates are removed, and an empty result throws.
    override fun lookup(hostname: String): List<InetAddress> {
        val current =
            runCatching { probe(hostname)?.get(250, TimeUnit.MILLISECONDS) }
                .getOrNull()
                ?: freshAddresses[hostname].orEmpty()
        val cached =
            read(hostname)
                .filter { isPublicRecoveryOrigin("http://$it") }
                .take(4)
                .map(InetAddress::getByName)
        return (current + cached).distinct().ifEmpty { throw UnknownHostException("No public recovery address") }
    }

    // True only when a probe ends within 750 ms with nothing accepted and the resolver itself
    // returned nothing or threw UnknownHostException. Addresses that were all filtered out, a
    // timeout or a rejection give false.
    fun freshResolutionFailed(hostname: String): Boolean =
        try {
            probe(hostname)?.get(750, TimeUnit.MILLISECONDS)?.isEmpty() == true &&
                negativeResolution[hostname] ==
                true
        } catch (_: Exception) {
            false
        }

    fun hasRecentFilteringAnswer(hostname: String): Boolean {
        val answer = filteringAnswers[hostname] ?: return false
        // A negative age or one over 20 seconds counts as stale.
        val age = nowNanos() - answer.seenAt
        return answer.filtered &&
            answer.network != null &&
            answer.network == networkIdentity() &&
            age in 0..TimeUnit.SECONDS.toNanos(20)
    }

    fun connected(
        hostname: String,
        address: InetAddress,
    ) {
        address.hostAddress
            ?.takeIf { isPublicRecoveryOrigin("http://$it") }
            ?.let { connected[hostname] = it }
    }

    fun verified(hostname: String) {
        connected[hostname]?.let { persist(hostname, listOf(it)) }
    }
}
