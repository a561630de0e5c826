/*
 * Builds playback media sources for a chat stream that read through a shared disk cache keyed per
 * account. It also runs one background worker that prefetches uncached byte ranges around the
 * playback position or a recovery target. update feeds position, duration and permission into
 * volatile state. The worker loop reads that state, pins the planned ranges, finds the first gap
 * and fetches up to 256 KiB of it under a four-second deadline. Foreground opens,
 * foregroundLoading and close stop the worker by clearing its flag, cancelling its owned upstream
 * requests and interrupting its thread.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.example.streamingapp.data.auth.AuthStore
import java.io.Closeable
import java.io.InterruptedIOException
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max

@OptIn(UnstableApi::class)
class ChatPlaybackMediaSession(
    context: Context,
    source: String,
    sharedIndex: ChatMediaIndex? = null,
    private val recoveryWindowMs: Long = 60_000,
    private val recoveryReadyBytes: Long = Long.MAX_VALUE,
) : Closeable {
    private val app = context.applicationContext
    private val auth = AuthStore(app)
    /**
     * The account scope is captured once. checkOwner compares it against the current identity on
     * every read, so after an account switch all reads throw InterruptedIOException.
     */
    private val owner = streamAccountScope(auth.identityKey())
    private val root = Uri.parse(streamUriForScope(source, owner))
    /**
     * A shared index lets several sessions reuse one ChatMediaIndex; otherwise a new one is built
     * from root.
     */
    private val index = sharedIndex ?: ChatMediaIndex(root)
    /**
     * A random id per instance, used as the pin owner in ChatDiskCache so that unpinning releases
     * only this session's ranges.
     */
    private val session = UUID.randomUUID().toString()
    /**
     * A single thread means at most one prefetch job runs at a time; the daemon flag keeps it from
     * holding the process open.
     */
    private val executor = Executors.newSingleThreadExecutor { job ->
        Thread(job, "chat-window-prefetch").apply { isDaemon = true }
    }

    fun mediaIndex(): ChatMediaIndex = index

    /**
     * This also throws once closed, so close aborts reads that are still in flight.
     */
    private fun checkOwner() {
        if (closed || streamAccountScope(auth.identityKey()) != owner) {
            throw InterruptedIOException("Chat playback account changed")
        }
    }

    /**
     * With prefetch true this builds the worker pipeline, which needs prefetchUpstream already set
     * by update's job; with false it builds the playback pipeline.
     */
    private fun sources(prefetch: Boolean): DataSource.Factory = DataSource.Factory {
        val cache = try {
            ChatDiskCache.get(app)
        } catch (e: Exception) {
            // A failed cache lookup propagates for prefetch, where prefetch() catches it and sets
            // a five-second backoff; playback falls back to an uncached source instead.
            if (prefetch) throw e
            return@Factory MovieBoxStreamDownloads.playbackDataSourceFactory(app, false).createDataSource()
        }
        val upstream = if (prefetch) {
            // Only valid on the worker thread between its assignment of prefetchUpstream and its
            // cleanup; elsewhere this throws.
            checkNotNull(prefetchUpstream)
        } else {
            null
        }
        CacheDataSource.Factory()
            .setCache(cache.cache)
            .setCacheKeyFactory { spec ->
                protectedMediaCacheKey(spec.key ?: spec.uri.toString(), owner)
            }
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .setCacheReadDataSourceFactory(cache.storage.readFactory())
            .setCacheWriteDataSinkFactory(cache.guardedSink())
            .setUpstreamDataSourceFactory(upstream ?: MovieBoxStreamDownloads.playbackDataSourceFactory(app, false))
            .createDataSource()
            .let { source ->
                BoundedStreamDataSource(
                    object : DataSource by source {
                        override fun open(spec: DataSpec): Long {
                            // Foreground reads take priority over background prefetch.
                            if (!prefetch) cancelPrefetch()
                            return source.open(spec)
                        }
                    },
                    cache.cache,
                    { key, position -> cache.touch(key, position) },
                ) {
                    // The check handed to BoundedStreamDataSource fails on an account change and,
                    // for prefetch only, when permission is withdrawn or the worker is
                    // interrupted.
                    checkOwner()
                    if (prefetch && (!allowed || Thread.currentThread().isInterrupted)) {
                        throw InterruptedIOException("Chat prefetch yielded")
                    }
                }
            }
            .let { bounded ->
                val scoped = object : DataSource by bounded {
                    override fun open(spec: DataSpec): Long = bounded.open(
                        spec.buildUpon()
                            .setKey(protectedMediaCacheKey(spec.key ?: spec.uri.toString(), owner))
                            .build(),
                    )
                }
                // The prefetch pipeline is authorized through the worker's own upstream factory,
                // playback through MovieBoxStreamDownloads; both pass ensureMigrated.
                upstream?.withCacheAuthorization({ scoped }, cache.storage::ensureMigrated)
                    ?: MovieBoxStreamDownloads.authorizePlaybackCache(
                        app,
                        { scoped },
                        cache.storage::ensureMigrated,
                    )
            }
            .createDataSource()
    }

    /**
     * A case-insensitive "hls" selects HLS with the index's playlist parsers; any other value is
     * progressive with the index's extractors. Both use sources(false), so every player open
     * cancels prefetch.
     */
    fun mediaSource(deliveryType: String): MediaSource {
        val item = MediaItem.fromUri(root)
        return if (deliveryType.equals("hls", true)) {
            HlsMediaSource.Factory(sources(false))
                .setPlaylistParserFactory(index.playlistParsers())
                .setLoadErrorHandlingPolicy(ResilientLoadErrorPolicy())
                .createMediaSource(item)
        } else {
            ProgressiveMediaSource.Factory(sources(false), index.extractors())
                .setLoadErrorHandlingPolicy(ResilientLoadErrorPolicy())
                .createMediaSource(item)
        }
    }

    /**
     * These are written under the lock in update but read without it by the worker thread, hence
     * volatile.
     */
    @Volatile private var positionMs = 0L
    @Volatile private var durationMs = 0L
    @Volatile private var allowed = false
    @Volatile private var closed = false
    @Volatile private var workerAllowed: AtomicBoolean? = null
    @Volatile private var workerThread: Thread? = null
    @Volatile private var prefetchUpstream: MbxDataSource.Factory? = null
    @Volatile private var retryAfterMs = 0L
    @Volatile private var recoveryTargetMs: Long? = null
    /**
     * This field is not volatile because it is only read and written inside blocks synchronized on
     * this instance.
     */
    private var workerRunning = false

    @Synchronized
    fun update(
        position: Long,
        duration: Long,
        canPrefetch: Boolean,
        recoveryTarget: Long? = null,
    ) {
        // A jump of more than three seconds counts as changed: 10_000 to 13_500 does, 10_000 to
        // 12_000 does not. A new or cleared recovery target also counts.
        val changed = abs(position - positionMs) > 3_000 ||
            recoveryTarget != recoveryTargetMs
        recoveryTargetMs = recoveryTarget
        positionMs = position
        durationMs = duration
        allowed = canPrefetch && !closed
        if (changed) ChatDiskCache.unpinIfInitialized(session)
        if (!allowed || changed) cancelPrefetch()
        // Wall-clock independent milliseconds from nanoTime; retryAfterMs holds back a restart
        // after a recent job end or failure.
        if (allowed && System.nanoTime() / 1_000_000 >= retryAfterMs && !workerRunning) {
            workerRunning = true
            // Each job gets a fresh flag, so a late cancel or deadline aimed at an old job cannot
            // stop a newer one.
            val active = AtomicBoolean(true)
            workerAllowed = active
            executor.execute {
                workerThread = Thread.currentThread()
                try {
                    // The upstream re-evaluates this gate, so clearing active, allowed or closed
                    // stops its requests too.
                    prefetchUpstream = MbxDataSource.Factory.prefetch(app) {
                        active.get() && !closed && allowed
                    }
                    prefetch()
                } finally {
                    active.set(false)
                    // Cleanup runs under the same lock as update, so update never sees
                    // workerRunning false while stale worker fields remain.
                    synchronized(this) {
                        if (closed) ChatDiskCache.unpinIfInitialized(session)
                        workerThread = null
                        workerAllowed = null
                        prefetchUpstream = null
                        workerRunning = false
                        // There is always at least a two-second pause after a job ends; max keeps
                        // a longer five-second backoff set by a failure.
                        retryAfterMs = max(retryAfterMs, System.nanoTime() / 1_000_000 + 2_000)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when every recovery range is fully present in the cache; any exception
     * yields false.
     */
    fun recoveryRangeCached(targetMs: Long, duration: Long): Boolean = runCatching {
        checkOwner()
        val cache = ChatDiskCache.get(app).cache
        val ranges = index.recoveryRanges(targetMs, duration, recoveryWindowMs)
        // Nothing to recover counts as not cached.
        !ranges.isNullOrEmpty() && ranges.all { spec ->
            val key = protectedMediaCacheKey(spec.uri.toString(), owner)
            val contentLength = ContentMetadata.getContentLength(cache.getContentMetadata(key))
            val length = when {
                spec.length >= 0 -> spec.length
                // With a content length of 1_000_000 and a position of 200_000, 800_000 bytes are
                // required.
                contentLength >= 0 -> contentLength - spec.position
                else -> C.LENGTH_UNSET.toLong()
            }
            length >= 0 && cache.isCached(
                key,
                spec.position,
                if (spec.uri == root) minOf(length, recoveryReadyBytes) else length,
            )
        }
    }.getOrDefault(false)

    private fun prefetch() {
        try {
            checkOwner()
            val cache = ChatDiskCache.get(app)
            while (allowed && !closed && !Thread.currentThread().isInterrupted && cache.canPrefetch()) {
                // A recovery target takes precedence over the position-based plan.
                val plan = recoveryTargetMs?.let {
                    index.recoveryRanges(it, durationMs, recoveryWindowMs)
                } ?: index.prioritizedRanges(positionMs, durationMs)
                val ranges = plan.map { spec ->
                    spec.buildUpon()
                        .setKey(protectedMediaCacheKey(spec.uri.toString(), owner))
                        .build()
                }
                // The pin happens under the lock after rechecking closed, so it cannot land after
                // close has already unpinned.
                synchronized(this) {
                    if (closed || !allowed || Thread.currentThread().isInterrupted) return
                    cache.pin(session, ranges)
                }
                val spec = ranges.firstNotNullOfOrNull { spec ->
                    val key = checkNotNull(spec.key)
                    var contiguous = spec.position
                    val contentLength = ContentMetadata.getContentLength(
                        cache.cache.getContentMetadata(key),
                    )
                    // The end is the smaller of the known content length and the range end; if
                    // neither is known it is Long.MAX_VALUE.
                    val end = listOfNotNull(
                        contentLength.takeIf { it >= 0 },
                        spec.length.takeIf { it >= 0 }?.let { spec.position + it },
                    ).minOrNull() ?: Long.MAX_VALUE
                    while (contiguous < end) {
                        val length = cache.cache.getCachedLength(
                            key,
                            contiguous,
                            end - contiguous,
                        )
                        // getCachedLength reports a hole as zero or negative, so the walk stops at
                        // the first uncached byte.
                        if (length <= 0L) break
                        contiguous += length
                    }
                    // A chunk is capped at 262_144 bytes: with contiguous 1_000_000 and end
                    // 1_100_000 it is 100_000 bytes.
                    if (contiguous < end) {
                        spec.buildUpon()
                            .setPosition(contiguous)
                            .setLength(minOf(262_144L, end - contiguous))
                            .build()
                    } else {
                        null
                    }
                } ?: return
                val source = sources(true).createDataSource()
                val active = checkNotNull(workerAllowed)
                val upstream = checkNotNull(prefetchUpstream)
                val worker = Thread.currentThread()
                // If a chunk runs past four seconds, the job is stopped by clearing its flag,
                // cancelling its requests and interrupting the worker.
                val deadline = DEADLINES.schedule(Runnable {
                    active.set(false)
                    upstream.cancelOwnedRequests()
                    worker.interrupt()
                }, 4, TimeUnit.SECONDS)
                try {
                    source.open(spec)
                    val buffer = ByteArray(64 * 1024)
                    // The flag check runs before every read. The bytes are discarded here and
                    // reach disk through the cache write sink.
                    do {
                        checkOwner()
                        if (!allowed || Thread.currentThread().isInterrupted) {
                            throw InterruptedIOException()
                        }
                    } while (source.read(buffer, 0, buffer.size) != C.RESULT_END_OF_INPUT)
                } finally {
                    // cancel(false) leaves an already running deadline task uninterrupted.
                    deadline.cancel(false)
                    source.close()
                }
                // If the deadline or a cancel cleared the flag, the job ends; otherwise the loop
                // plans the next gap.
                if (!active.get()) return
            }
        } catch (e: Exception) {
            // Any failure, including the InterruptedIOException from a cancel, delays the next
            // start by five seconds.
            retryAfterMs = System.nanoTime() / 1_000_000 + 5_000
        }
    }

    /**
     * This runs without the lock and acts on whichever job is current; the fields are null when
     * none is running.
     */
    private fun cancelPrefetch() {
        workerAllowed?.set(false)
        prefetchUpstream?.cancelOwnedRequests()
        workerThread?.interrupt()
    }

    @Synchronized
    fun foregroundLoading() {
        // Prefetch stays off until a later update passes canPrefetch again.
        allowed = false
        cancelPrefetch()
    }

    @Synchronized
    override fun close() {
        closed = true
        allowed = false
        cancelPrefetch()
        // shutdownNow also interrupts a running worker, and that worker's cleanup unpins again
        // because closed is set.
        executor.shutdownNow()
        ChatDiskCache.unpinIfInitialized(session)
    }

    companion object {
        /**
         * A single deadline thread is shared by every session instance.
         */
        private val DEADLINES: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { job ->
            Thread(job, "chat-prefetch-deadlines").apply { isDaemon = true }
        }
    }
}
