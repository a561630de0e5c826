/*
 * Keeps a write mode per cache key (enabled, paused or deleted) and gates cache sinks by it. Each
 * key's Entry lock serializes mode changes with sink open, write and close. A key's mode comes
 * from readMode until change persists a new one through saveMode and stores it in memory. Opened
 * sinks register with their key. Changing a key away from enabled closes its sinks, so later
 * writes are dropped, and deleting also removes the key's cached resource.
 */
package com.example.streamingapp.data.media

import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSink
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class StreamCacheControl(
    private val readMode: (String) -> Int = { ENABLED },
    private val saveMode: (String, Int) -> Unit = { _, _ -> },
) {
    // Entries are never removed from the map, so there is one for every key ever seen.
    private class Entry {
        val lock = ReentrantLock()
        var mode: Int? = null
        val sinks = linkedSetOf<ControlledSink>()
    }

    private val entries = ConcurrentHashMap<String, Entry>()

    private fun entry(key: String) = entries.computeIfAbsent(key) { Entry() }

    fun mode(key: String): Int = entry(key).lock.withLock {
        entry(key).mode ?: readMode(key)
    }

    fun enabled(key: String): Boolean = mode(key) == ENABLED

    fun changeSources(cache: Cache, keys: Set<String>, mode: Int) {
        // Deleted sources keep their mode.
        keys.forEach { key ->
            if (mode(key) != DELETED) change(cache, key, mode)
        }
    }

    fun change(cache: Cache, key: String, mode: Int) {
        val current = entry(key)
        current.lock.withLock {
            // Enabling an already enabled key does nothing. Any other mode, even a repeated one,
            // is saved again and closes open sinks again.
            if (mode == ENABLED && (current.mode ?: readMode(key)) == ENABLED) return
            // Persist the new mode before closing open sinks.
            saveMode(key, mode)
            current.mode = mode
            // Every sink is closed even if some fail. The first failure is rethrown only after the
            // mode is stored and any cache removal is done.
            var failure: Exception? = null
            // Iterates over a copy because each close removes the sink from this set. The lock is
            // reentrant, so close taking it again does not block.
            current.sinks.toList().forEach {
                try {
                    it.close()
                } catch (error: Exception) {
                    if (failure == null) failure = error
                }
            }
            if (mode == DELETED) cache.removeResource(key)
            failure?.let { throw it }
        }
    }

    fun sinkFactory(
        cache: Cache,
        authenticated: DataSink.Factory? = null,
    ): DataSink.Factory = DataSink.Factory {
        ControlledSink(
            (authenticated ?: CacheDataSink.Factory().setCache(cache).setFragmentSize(64 * 1024L))
                .createDataSink(),
        )
    }

    private inner class ControlledSink(
        private val delegate: DataSink,
    ) : DataSink {
        private var key: String? = null
        private var opened = false

        override fun open(dataSpec: DataSpec) {
            // The key falls back to the URI string, and it must match the keys given to change for
            // gating to apply.
            val source = dataSpec.key ?: dataSpec.uri.toString()
            key = source
            entry(source).lock.withLock {
                // If the mode is not enabled, the delegate is never opened, so write and close do
                // nothing for this sink.
                if ((entry(source).mode ?: readMode(source)) != ENABLED) return
                delegate.open(dataSpec)
                opened = true
                entry(source).sinks += this
            }
        }

        override fun write(buffer: ByteArray, offset: Int, length: Int) {
            val source = key ?: return
            entry(source).lock.withLock {
                // After change closes this sink, opened is false and the remaining data is
                // discarded.
                if (opened) delegate.write(buffer, offset, length)
            }
        }

        override fun close() {
            val source = key ?: return
            entry(source).lock.withLock {
                if (!opened) return
                try {
                    delegate.close()
                } finally {
                    // Cleared in finally, so a failing delegate close still unregisters the sink
                    // and stops further writes.
                    opened = false
                    entry(source).sinks -= this
                }
            }
        }
    }

    companion object {
        /**
         * These values are what saveMode stores and readMode returns.
         */
        const val ENABLED = 0
        const val PAUSED = 1
        const val DELETED = 2
    }
}
