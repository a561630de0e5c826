/*
 * Keeps a per-identity JSON queue of behavior events on disk and uploads it in batches. track and
 * retryPending both run under one mutex: they load the file, prune it by the policy, write it
 * back, then flush. Flush sends chunks of up to 100 events and drops only the events that were
 * sent or quarantined, writing the file after each step. Uploading stops at the first network or
 * server failure, or once the provider returns a different file, and the events left stay queued
 * for a later call.
 */
package com.example.streamingapp.data.events

import android.content.Context
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.model.UserEventType
import com.example.streamingapp.domain.repository.UserEventRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DurableUserEventRepository(
    private val queueFileProvider: () -> File,
    private val api: BehaviorEventApi,
    private val policy: BehaviorEventQueuePolicy,
    private val nowMs: () -> Long,
) : UserEventRepository {
    constructor(context: Context, api: BehaviorEventApi) : this(
        queueFileProvider = {
            val namespace = AuthStore(context).identityKey().replace(Regex("[^a-zA-Z0-9_-]"), "-")
            File(context.filesDir, "moviebox-behavior-events-v2-$namespace.json")
        },
        api = api,
        policy = BehaviorEventQueuePolicy(),
        nowMs = System::currentTimeMillis,
    )

    private val gson = Gson()
    private val mutex = Mutex()

    /**
     * With a fixed file, the file-changed check in flush never stops the loop.
     */
    constructor(queueFile: File, api: BehaviorEventApi, policy: BehaviorEventQueuePolicy, nowMs: () -> Long) : this({ queueFile }, api, policy, nowMs)

    override suspend fun track(event: UserEvent) {
        val queueFile = queueFileProvider()
        mutex.withLock {
            // Types with no wire form are dropped before the file is read or written.
            val wireType = event.type.toWire() ?: return
            // The new event is pruned along with the older ones, so the policy can discard it at
            // once.
            val queued = policy.prune(load(queueFile) + event.toQueued(wireType), nowMs()).toMutableList()
            // The queue is written before any upload, so the event stays on disk if the upload
            // fails or the process stops.
            persist(queueFile, queued)
            flush(queueFile, queued)
        }
    }

    suspend fun retryPending() {
        val queueFile = queueFileProvider()
        mutex.withLock {
            val queued = policy.prune(load(queueFile), nowMs()).toMutableList()
            persist(queueFile, queued)
            flush(queueFile, queued)
        }
    }

    /**
     * This reads without the mutex and does not write the pruned result back; entries whose type
     * matches no UserEventType are skipped.
     */
    override fun getStoredEvents(): List<UserEvent> {
        val queue = policy.prune(load(queueFileProvider()), nowMs())

        return queue.mapNotNull { queued ->
            UserEventType.entries.firstOrNull { it.toWire() == queued.type }?.let { type ->
                UserEvent(
                    type = type,
                    eventId = queued.eventId,
                    timestamp = queued.timestamp,
                    movieId = queued.titlePublicUid,
                    recommendationId = queued.recommendationId,
                    playlistId = queued.playlistId,
                    metadata = queued.metadata,
                )
            }
        }
    }

    private suspend fun flush(queueFile: File, queued: MutableList<QueuedBehaviorEvent>) {
        // Events are always removed from the front, which relies on the mutex keeping the queue in
        // the same order as each chunk.
        while (queued.isNotEmpty() && queueFileProvider() == queueFile) {
            val chunk = queued.take(100)
            val response = try {
                api.upload(EventBatchBody(chunk))
            } catch (_: Throwable) {
                // Any thrown error leaves the whole chunk queued.
                return
            }
            // Each single event is either accepted or quarantined, and then removed. Any other
            // failure stops the loop and leaves that event at the head. For example, in a chunk of
            // three where only the second gets 422, all three leave the queue and one goes to the
            // rejected file.
            if (response.code() == 422) {
                // Batch rejected: resend one by one and quarantine the events that are still rejected.
                for (single in chunk) {
                    if (queueFileProvider() != queueFile) return
                    val singleResponse = try {
                        api.upload(EventBatchBody(listOf(single)))
                    } catch (_: Throwable) {
                        return
                    }
                    if (singleResponse.code() == 422) {
                        quarantine(queueFile, single)
                    } else if (!singleResponse.isSuccessful) {
                        return
                    }
                    queued.removeAt(0)
                    persist(queueFile, queued)
                }
                // The next chunk is rebuilt from whatever events are still queued.
                continue
            }
            if (!response.isSuccessful) return
            repeat(chunk.size) { queued.removeAt(0) }
            persist(queueFile, queued)
        }
    }

    private fun quarantine(queueFile: File, event: QueuedBehaviorEvent) {
        // The rejected file sits next to the queue and keeps only the newest 500 events; if it is
        // missing or unreadable, it is treated as empty and then overwritten.
        val rejected = File(queueFile.parentFile, "${queueFile.name}.rejected.json")
        val existing = runCatching {
            gson.fromJson<List<QueuedBehaviorEvent>>(
                rejected.readText(),
                object : TypeToken<List<QueuedBehaviorEvent>>() {}.type,
            ).orEmpty()
        }.getOrDefault(emptyList())
        rejected.writeText(gson.toJson((existing + event).takeLast(500)))
    }

    private fun load(queueFile: File): List<QueuedBehaviorEvent> {
        return runCatching {
            // A missing file and unparseable content both give an empty list, and the next persist
            // writes that empty list back.
            if (!queueFile.exists()) return emptyList()
            gson.fromJson<List<QueuedBehaviorEvent>>(
                queueFile.readText(),
                object : TypeToken<List<QueuedBehaviorEvent>>() {}.type
            ).orEmpty()
        }.getOrDefault(emptyList())
    }

    private fun persist(queueFile: File, events: List<QueuedBehaviorEvent>) {
        queueFile.parentFile?.mkdirs()
        // The full list goes to a temp file first and is then moved over the queue file, so
        // readers never see a partly written queue. Where an atomic move is not supported, a plain
        // replacing move is used instead.
        val temp = File(queueFile.parentFile, "${queueFile.name}.tmp")
        temp.writeText(gson.toJson(events))

        try {
            Files.move(
                temp.toPath(),
                queueFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (_: AtomicMoveNotSupportedException) {
            Files.move(
                temp.toPath(),
                queueFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
            )
        }
    }

}
