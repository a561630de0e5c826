/*
 * Keeps one process-wide media3 SimpleCache for chat playback, capped at 768 MiB and wrapped in
 * account-scoped AuthenticatedCacheStorage. Readers stamp 256 KiB chunks with touch, and sessions
 * protect ranges with pin. A daemon thread sweeps every 30 seconds, deleting unpinned spans idle
 * for the chat window and handing deleted files to the storage. Writers get sinks from
 * guardedSink, and the first non-interrupt write failure turns writes off for the life of the
 * instance.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.util.Log
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheEvictor
import androidx.media3.datasource.cache.CacheSpan
import androidx.media3.datasource.cache.SimpleCache
import com.example.streamingapp.data.auth.AuthStore
import java.io.File
import java.io.InterruptedIOException
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Best-effort disk cache tier for chat playback. Cache write failures disable writes instead of failing playback. */
class ChatDiskCache private constructor(context: Context) {
    private val app = context.applicationContext
    private val root = File(app.noBackupFilesDir, "chat-playback-cache-v1")
    val cache: SimpleCache
    internal val storage: AuthenticatedCacheStorage
    private val auth = AuthStore(app)
    private val identity = MovieBoxDeviceIdentity(app)
    private val removedFiles = ConcurrentLinkedQueue<File>()
    /**
     * Maps cache key to 256 KiB chunk index to the last touch time in milliseconds.
     */
    private val uses = ConcurrentHashMap<String, ConcurrentHashMap<Long, Long>>()
    /**
     * Maps a session to the ranges the sweep must not expire while that session is pinned.
     */
    private val pins = ConcurrentHashMap<String, List<DataSpec>>()
    /**
     * Once set false it is never set true again, so writes and prefetch stay off until the process
     * restarts.
     */
    @Volatile private var writesHealthy = true
    init {
        cache = SimpleCache(root, object : CacheEvictor {
            // Oldest-touched spans first, then by key and position.
            private val spans = TreeSet<CacheSpan>(compareBy<CacheSpan> { it.lastTouchTimestamp }.thenBy { it.key }.thenBy { it.position })
            // removeSpan calls back into onSpanRemoved, which drops the span from the set, so the
            // loop always shrinks the set and ends.
            override fun onSpanAdded(cache: Cache, span: CacheSpan) { spans += span; while (cache.cacheSpace > MAX_BYTES && spans.isNotEmpty()) cache.removeSpan(spans.first()) }
            // Removed files are queued here and only reported to storage later by sweep.
            override fun onSpanRemoved(cache: Cache, span: CacheSpan) { spans -= span; span.file?.let { removedFiles += it } }
            override fun onSpanTouched(cache: Cache, oldSpan: CacheSpan, newSpan: CacheSpan) { spans -= oldSpan; spans += newSpan; if (oldSpan.file != newSpan.file) oldSpan.file?.let { removedFiles += it } }
            override fun onCacheInitialized() = Unit
            override fun onStartFile(cache: Cache, key: String, position: Long, length: Long) = Unit
            // SimpleCache therefore does not refresh span timestamps on reads, and touch records
            // read recency instead.
            override fun requiresCacheSpanTouches(): Boolean = false
        }, StandaloneDatabaseProvider(app))
        storage = AuthenticatedCacheStorage(app, cache, currentOwner = { streamAccountScope(auth.identityKey()) }, keyForOwner = { identity.cacheKey(it) }, storageNamespace = "authenticated-chat-cache-v1")
        storage.ensureMigrated(); storage.pruneOrphanDescriptors()
        // runCatching keeps a thrown sweep from cancelling all later scheduled runs.
        SWEEPER.scheduleWithFixedDelay({ runCatching { sweep() } }, 30L, 30L, TimeUnit.SECONDS)
    }
    fun touch(key: String, position: Long, length: Long = 256L * 1024L) {
        uses.compute(key) { _, old -> (old ?: ConcurrentHashMap()).also { entry ->
            val now = System.currentTimeMillis()
            entry[position / (256L * 1024L)] = now
            // For position 300_000 and length 262_144, chunks 1 and 2 are stamped. A length below
            // 1 is treated as 1.
            entry[(position + length.coerceAtLeast(1L) - 1L) / (256L * 1024L)] = now
        } }
    }
    fun pin(session: String, ranges: List<DataSpec>) { pins[session] = ranges }
    fun unpin(session: String) { pins.remove(session) }
    /** Fresh per-operation guard: prefetch may resume only when every gate is currently satisfied. */
    fun canPrefetch(): Boolean = writesHealthy && root.usableSpace > RESERVED_FREE_BYTES && cache.cacheSpace < MAX_BYTES - 1024L * 1024L
    fun guardedSink(): DataSink.Factory = DataSink.Factory {
        // The lambda allows writes only while writes are healthy and more than 32 MiB of disk is
        // free.
        OptionalChatCacheSink(storage.sinkFactory().createDataSink(), { writesHealthy && root.usableSpace > MIN_WRITE_FREE_BYTES }) { disk ->
            if (disk !is InterruptedIOException && !Thread.currentThread().isInterrupted) {
                // Interruptions come from cancelled loads, so they leave writes enabled.
                writesHealthy = false
                Log.w("MovieBoxPlayback", "chat_cache_write_disabled")
            }
        }
    }

    private fun sweep() {
        val now = System.currentTimeMillis()
        cache.keys.toList().forEach { key -> cache.getCachedSpans(key).toList().forEach { span ->
            val lastUse = uses[key]?.filterKeys { it in span.position / (256L * 1024L)..(span.position + span.length - 1L) / (256L * 1024L) }?.values?.maxOrNull() ?: span.lastTouchTimestamp
            // Overlap test: a pin matches on its key, or on its URI when it has no key, and a
            // negative length means the pin reaches to the end.
            val pinned = pins.values.any { r -> r.any { s -> (s.key ?: s.uri.toString()) == key && span.position + span.length > s.position && (s.length < 0 || span.position < s.position + s.length) } }
            if (chatSpanExpired(maxOf(span.lastTouchTimestamp, lastUse), now, pinned)) cache.removeSpan(span)
        } }
        uses.forEach { (key, entry) ->
            entry.entries.removeIf { chatSpanExpired(it.value, now, false) }
            // Removal runs under the key's lock, so a map that touch has just written into is kept.
            uses.computeIfPresent(key) { _, e -> if (e.isEmpty()) null else e }
        }
        // Drains every queued file until poll returns null.
        while (true) storage.forgetRemovedSpan(removedFiles.poll() ?: break)
        storage.pruneOrphanDescriptors()
    }
    companion object { private const val MAX_BYTES = 768L * 1024L * 1024L; private const val RESERVED_FREE_BYTES = 256L * 1024L * 1024L; private const val MIN_WRITE_FREE_BYTES = 32L * 1024L * 1024L
        private val SWEEPER: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "chat-cache-retention").apply { isDaemon = true } }
        @Volatile private var instance: ChatDiskCache? = null
        /**
         * Double-checked locking on the volatile field, so only one instance and one directory
         * owner exist per process.
         */
        fun get(context: Context): ChatDiskCache = instance ?: synchronized(this) { instance ?: ChatDiskCache(context).also { instance = it } }
        fun unpinIfInitialized(session: String) { instance?.unpin(session) }
    }
}
