/*
 * Lazily builds one stream cache, one download database, one protected upstream factory and one
 * DownloadManager, and sends both playback reads and background downloads through them. Each
 * download is keyed by account and content. enqueue, pause, complete and remove keep the
 * DownloadManager stop reasons in step with flags stored in the "stream_while_watching_control"
 * preferences: manual pauses, deleted and explicit generations, known sources and per-source
 * modes. Every mutating entry point first checks that the download belongs to the signed-in
 * account scope, and the downloaders check ownership and the deletion generation again before
 * writing. Index changes are copied into the downloads StateFlow.
 */
package com.example.streamingapp.data.media

import android.app.Notification
import com.example.streamingapp.domain.model.media.PlaybackSourceKind
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadIndex
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.offline.DownloaderFactory
import androidx.media3.exoplayer.scheduler.PlatformScheduler
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.scheduler.Scheduler
import com.example.streamingapp.MainActivity
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.domain.model.CatalogSubtitle
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import androidx.annotation.OptIn
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import com.google.gson.Gson
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64

/**
 * Owns the Media3 download manager and the stream cache shared by downloads and playback.
 */
@OptIn(UnstableApi::class)
object MovieBoxStreamDownloads {
    private const val CHANNEL_ID = "moviebox_stream_downloads"
    private const val NOTIFICATION_ID = 7403
    private const val JOB_ID = 7402
    /**
     * Custom DownloadManager stop reasons. Any nonzero reason keeps a download stopped, and using
     * two separate values lets a manual pause and a schedule pause be lifted independently of each
     * other.
     */
    private const val USER_PAUSE_REASON = 10001
    private const val SCHEDULE_PAUSE_REASON = 10002

    /**
     * Holds a full snapshot of the download index. refreshDownloads replaces it whole after every
     * manager change, so collectors never see partial updates.
     */
    private val mutableDownloads = MutableStateFlow<List<StreamDownloadItem>>(emptyList())
    /**
     * Holds the last playback position per cache key. The playback factory's access hints write
     * it, and the progressive downloader's position supplier reads it under the same key.
     */
    private val playbackPositions = ConcurrentHashMap<String, Long>()
    val downloads: StateFlow<List<StreamDownloadItem>> = mutableDownloads.asStateFlow()

    @Volatile private var databaseProvider: StandaloneDatabaseProvider? = null
    @Volatile private var cache: SimpleCache? = null
    @Volatile private var protectedUpstream: MbxDataSource.Factory? = null
    @Volatile private var cacheControl: StreamCacheControl? = null
    @Volatile private var authenticatedStorage: AuthenticatedCacheStorage? = null
    @Volatile private var manager: DownloadManager? = null

    @OptIn(UnstableApi::class)
    fun playbackDataSourceFactory(context: Context, writeWhilePlaying: Boolean): DataSource.Factory {
        val authentication = AuthStore(context)
        val playbackIdentity = authentication.identityKey()
        val playbackStorage = storage(context)
        val directories = DownloadDirectoryStore(context)
        val selectedDirectory = directories.selected()
        // Writing to the device needs a selected directory whose permission is still granted;
        // otherwise useDevice stays false.
        val exportReady =
            selectedDirectory != null && directories.hasPermission(selectedDirectory)
        // A write-while-playing request with no usable export directory still runs the storage
        // gate check.
        if (writeWhilePlaying && !exportReady) {
            DownloadStorageGate.check(context)
        }
        val baseCache = downloadCache(context)
        val readThrough = sharedStreamPlaybackFactory(
            cache = baseCache,
            upstream = upstream(context),
            writeWhilePlaying = exportReady && writeWhilePlaying,
            control = control(context),
            checkActive = {
                if (authentication.identityKey() != playbackIdentity) {
                    throw IOException("Playback account changed")
                }
            },
            accountScope = streamAccountScope(playbackIdentity),
            storage = playbackStorage,
            allowWrite = directories::canWrite,
            onPosition = { cacheKey, positionMs ->
                playbackPositions[cacheKey] = positionMs
            },
        )
        // Wraps the read-through factory in the upstream's cache authorization and runs storage
        // migration before data is opened.
        return upstream(context).withCacheAuthorization(readThrough) {
            playbackStorage.ensureMigrated()
        }
    }

    /**
     * Applies the same authorization wrapper to a factory supplied by the caller. beforeOpen runs
     * before the wrapped source is opened.
     */
    @OptIn(UnstableApi::class)
    internal fun authorizePlaybackCache(
        context: Context,
        delegate: DataSource.Factory,
        beforeOpen: () -> Unit,
    ): DataSource.Factory = upstream(context).withCacheAuthorization(
        delegate,
        beforeOpen,
    )

    /**
     * Double-checked creation. The index shares the cache's database provider, and the flow is
     * filled once before the manager is published, so the first observers see the current index.
     */
    fun downloadManager(context: Context): DownloadManager {
        return manager ?: synchronized(this) {
            manager ?: DownloadManager(
                context.applicationContext,
                DefaultDownloadIndex(database(context)),
                downloaderFactory(context),
            ).apply {
                // Downloads need only a network connection; the download schedule decides when they may run.
                requirements = Requirements(Requirements.NETWORK)
                // Parallelism comes from the user's download schedule; applyControlsToManager
                // updates it again later.
                maxParallelDownloads = DownloadSchedule.read(context).parallelCount
                minRetryCount = 10
                // The listener logs failures as JSON and republishes the index snapshot on every
                // state change and removal.
                addListener(object : DownloadManager.Listener {
                    override fun onDownloadChanged(
                        downloadManager: DownloadManager,
                        download: Download,
                        finalException: Exception?,
                    ) {
                        // Only failures are logged. The error field is the exception's simple
                        // class name, or the manager's failure reason code when no exception is
                        // given.
                        if (download.state == Download.STATE_FAILED) {
                            Log.w(
                                "MovieBoxStreamDownload",
                                JSONObject()
                                    .put("event", "stream_download_failed")
                                    .put("downloadId", download.request.id)
                                    .put("state", downloadStateName(download.state))
                                    .put(
                                        "error",
                                        finalException?.javaClass?.simpleName ?: "FailureReason${download.failureReason}",
                                    )
                                    .toString(),
                            )
                        }
                        refreshDownloads(downloadManager)
                    }

                    override fun onDownloadRemoved(
                        downloadManager: DownloadManager,
                        download: Download,
                    ) {
                        refreshDownloads(downloadManager)
                    }
                })
                refreshDownloads(this)
                manager = this
            }
        }
    }

    /**
     * Adds or updates the single index entry for this account and content. It silently returns
     * when the source is blank, the account is not the current one, the storage gate refuses, or
     * the version check rejects the request. An existing entry that needs no change is left alone
     * and at most resumed.
     */
    @OptIn(UnstableApi::class)
    @Synchronized
    fun enqueue(
        context: Context,
        identityKey: String,
        titleId: String,
        contentId: String,
        title: String,
        quality: String,
        source: String,
        isHls: Boolean,
        startPositionMs: Long,
        posterUrl: String = "",
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        durationSeconds: Int = 0,
        explicitRequest: Boolean = false,
        container: String = "",
        expectedBytes: Long = 0L,
        subtitles: List<CatalogSubtitle> = emptyList(),
    ) {
        if (source.isBlank()) return
        // Requests made for an account other than the signed-in one are dropped.
        if (AuthStore(context).identityKey() != identityKey) return
        val scopedSource = accountScopedStreamUri(source, identityKey)
        // When the storage gate fails, its current problem is stored as a write block on the
        // scoped source and nothing is enqueued.
        if (!DownloadStorageGate.check(
                context,
                expectedBytes,
                contentId,
                titleId,
            )
        ) {
            DownloadDirectoryStore(context).blockWrite(
                scopedSource,
                DownloadStorageGate.problem.value,
            )
            return
        }
        // A passed gate clears any earlier block for this source.
        DownloadDirectoryStore(context).blockWrite(scopedSource, null)
        ensureNotificationChannel(context)
        val scopedSourceUri = accountScopedStreamUri(source, identityKey)
        // The id depends only on account and content, so a different source or quality for the
        // same content reuses the same index entry.
        val downloadId = streamContentDownloadId(identityKey, contentId)
        val control = context.getSharedPreferences(
            "stream_while_watching_control",
            Context.MODE_PRIVATE,
        )
        // An explicit download request clears an earlier manual pause.
        if (explicitRequest) {
            // commit() is synchronous, and check() throws if the write fails, so the cleared pause
            // is on disk before any stop reason is computed.
            check(control.edit()
                .putBoolean("manual_pause_$downloadId", false)
                .commit())
        }
        // Opt-in timestamp of the title-level preference; 0 when the user never opted in.
        val storedPreference = context.getSharedPreferences(
            "stream_while_watching",
            Context.MODE_PRIVATE,
        ).getLong("${streamDownloadId(identityKey, titleId, "preference")}_opt_in_at", 0L)
        // -1 means this download id was never removed.
        val deletedVersion = control.getLong(
            "deleted_$downloadId",
            -1L,
        )
        // A null result means no acceptable generation exists, and the enqueue stops here.
        val acceptedVersion = contentDownloadVersion(
            titleVersion = storedPreference,
            contentVersion = control.getLong("explicit_version_$downloadId", 0L),
            deletedVersion = deletedVersion,
            explicit = explicitRequest,
        ) ?: return
        // Stores the accepted generation so that a later remove records a deleted generation at
        // least this high.
        if (explicitRequest) {
            check(control.edit()
                .putLong("explicit_version_$downloadId", acceptedVersion)
                .commit())
        }
        // Failing to read the index is treated the same as having no existing entry.
        val existingDownload = runCatching {
            downloadManager(context).downloadIndex.getDownload(downloadId)
        }.getOrNull()
        val existingMetadata = existingDownload?.request?.data?.decodeStreamDownloadMetadata()
        // Explicit requests bring up to 32 subtitles. Otherwise earlier subtitles are kept only
        // when the stored source equals the requested source; for example, an implicit enqueue
        // with a new source ends up with no subtitles.
        val explicitSubtitles = subtitles.take(32)
            .takeIf { explicitRequest }
        val effectiveSubtitles = explicitSubtitles
            ?: existingMetadata?.subtitles
                ?.takeIf { existingMetadata.source == source }
                .orEmpty()
        // Only an explicit request whose subtitle list differs from the stored one forces a new
        // request.
        val subtitlesChanged = explicitSubtitles != null &&
            explicitSubtitles != existingMetadata?.subtitles.orEmpty()
        val manuallyPaused = control.getBoolean("manual_pause_$downloadId", false)
        val existingStopReason = existingDownload?.stopReason ?: 0
        // A manual pause wins; otherwise the schedule pause is lifted and any other stop reason is kept.
        val requestedStopReason = when {
            manuallyPaused -> USER_PAUSE_REASON
            !DownloadSchedule.allowsNow(context) -> SCHEDULE_PAUSE_REASON
            // Example: the entry stopped with the user pause reason, and an explicit request just
            // wrote manual_pause as false. The key now exists, so the stop reason becomes none. If
            // the key was never written, the user pause is kept.
            existingStopReason == SCHEDULE_PAUSE_REASON ||
                (control.contains("manual_pause_$downloadId") && existingStopReason == USER_PAUSE_REASON) ->
                Download.STOP_REASON_NONE
            else -> existingStopReason
        }
        // An existing entry is kept when it needs no finalization, its subtitles are unchanged,
        // and preserveExistingStreamDownload approves. In that case the request is not re-added.
        if (existingDownload != null && !shouldFinalizeSavedDownload(
                existingDownload.state == Download.STATE_COMPLETED,
                DownloadDirectoryStore(context).finalUri(
                    existingDownload.request.customCacheKey ?: existingDownload.request.uri.toString(),
                ) != null,
                explicitRequest,
                acceptedVersion,
                existingMetadata?.optInVersion ?: 0L,
            ) &&
            !subtitlesChanged &&
            preserveExistingStreamDownload(
                state = existingDownload.state,
                stopReason = requestedStopReason,
                sameUri = existingDownload.request.uri.toString() == scopedSourceUri,
                manualPause = manuallyPaused,
                deletedVersion = deletedVersion,
                previousVersion = existingMetadata?.optInVersion ?: 0L,
                newVersion = acceptedVersion,
            )
        ) {
            if (shouldResumeExistingStreamDownload(
                    explicitRequest,
                    existingDownload.state,
                    existingDownload.stopReason,
                )
            ) {
                // complete takes the same monitor; JVM monitors are reentrant, so this nested call
                // does not block.
                complete(context, downloadId)
            }
            return
        }
        val scope = streamAccountScope(identityKey)
        // Sources recorded in the index metadata are merged only when both the entry and its
        // metadata exist.
        val persistedSourceKeys = if (existingMetadata == null || existingDownload == null) {
            emptySet()
        } else {
            streamDownloadSourceKeys(existingMetadata, existingDownload.request.uri.toString())
        }
        val existingSources = control.getStringSet(
            "sources_$downloadId",
            emptySet(),
        ).orEmpty()
        // Record every known source of this download under the account scope.
        val knownSources = (existingSources + persistedSourceKeys + scopedSourceUri)
            .map { streamUriForScope(it, scope) }
            .toSet()
        // The merged set is persisted before the request is sent. This lets the HLS source
        // callback and cachedHlsBinding find it.
        check(control.edit()
            .putStringSet("sources_$downloadId", knownSources)
            .commit())
        // Sources other than the requested one are kept as alternatives.
        val alternativeSources = knownSources.filterNot { it == scopedSourceUri }
        val metadata = StreamDownloadMetadata(
            contentId = contentId,
            titleId = titleId,
            title = title,
            quality = quality,
            source = source,
            startPositionMs = startPositionMs,
            accountScope = scope,
            posterUrl = posterUrl,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            previousSources = alternativeSources,
            optInVersion = acceptedVersion,
            deliveryType = if (isHls) "hls" else "progressive",
            durationSeconds = durationSeconds,
            container = container,
            subtitles = effectiveSubtitles,
        )
        // HLS requests get the HLS MIME type; downloaderFactory relies on it to pick the segment
        // downloader.
        val request = DownloadRequest.Builder(downloadId, Uri.parse(scopedSourceUri))
            .apply {
                if (isHls) setMimeType("application/x-mpegURL")
                setData(encodeStreamDownloadMetadata(metadata))
            }
            .build()
        DownloadDirectoryStore(context).register(downloadId, knownSources)
        // Sets the source's cache mode to 1 when manually paused, otherwise to 0.
        control(context).change(downloadCache(context), scopedSourceUri, if (manuallyPaused) 1 else 0)
        Log.i(
            "MovieBoxStreamDownload",
            JSONObject()
                .put("event", "stream_download_enqueued")
                .put("downloadId", request.id)
                .put("delivery", if (isHls) "hls" else "progressive")
                .toString(),
        )

        // DownloadManager persists this request immediately and starts it when the configured requirements are met.
        DownloadService.sendAddDownload(
            context,
            MovieBoxDownloadService::class.java,
            request,
            requestedStopReason,
            false,
        )
    }

    /**
     * Returns false when the download is not owned or any step throws. It records the highest
     * known generation as deleted, which complete and the downloaders' generation checks compare
     * against.
     */
    @Synchronized
    fun remove(context: Context, id: String): Boolean {
        val owned = ownedDownload(context, id) ?: return false
        return runCatching {
            val metadata = owned.download.metadata()
            val storedGeneration = metadata.optInVersion
            // Example: stored generation 5, preference 7, explicit 6. deleted_ becomes 7, so only
            // a generation above 7 is accepted by complete again.
            val preferenceGeneration = context.getSharedPreferences(
                "stream_while_watching",
                Context.MODE_PRIVATE,
            ).getLong("${streamDownloadId(owned.identity, metadata.titleId, "preference")}_opt_in_at", 0L)
            val explicitGeneration = context.getSharedPreferences(
                "stream_while_watching_control",
                Context.MODE_PRIVATE,
            ).getLong("explicit_version_$id", 0L)
            check(context.getSharedPreferences(
                "stream_while_watching_control",
                Context.MODE_PRIVATE,
            ).edit()
                .putLong("deleted_$id", maxOf(storedGeneration, preferenceGeneration, explicitGeneration))
                .putBoolean("manual_pause_$id", false)
                .commit())
            // Block every source of the download before its index entry is removed.
            owned.download.sourceKeys(context).forEach {
                // Sets mode 2 on each source through the shared cache control.
                control(context).change(downloadCache(context), it, 2)
            }
            // Removal is asynchronous in the service. The index entry stays until DownloadManager
            // finishes it, and onDownloadRemoved then refreshes the flow.
            DownloadService.sendRemoveDownload(
                context,
                MovieBoxDownloadService::class.java,
                id,
                false,
            )
        }.isSuccess
    }

    /**
     * Resumes an owned download. Its sources are re-registered and their write blocks cleared even
     * when the download is later found to be deleted. A deleted generation at or above the
     * download's opt-in generation stops here; otherwise the pause is cleared, sources are set to
     * mode 0, and the stop reason follows the schedule.
     */
    @Synchronized
    fun complete(context: Context, id: String) {
        val owned = ownedDownload(context, id) ?: return
        val download = owned.download
        if (!DownloadStorageGate.check(context)) return
        val directories = DownloadDirectoryStore(context)
        val sourceKeys = download.sourceKeys(context)
        directories.register(id, sourceKeys)
        sourceKeys.forEach { directories.blockWrite(it, null) }
        val removedVersion = context.getSharedPreferences(
            "stream_while_watching_control",
            Context.MODE_PRIVATE,
        ).getLong("deleted_$id", -1L)
        // Example: deleted 7 and opt-in 7 returns here; opt-in 8 continues.
        if (removedVersion >= download.metadata().optInVersion) {
            return
        }
        check(context.getSharedPreferences(
            "stream_while_watching_control",
            Context.MODE_PRIVATE,
        ).edit().putBoolean("manual_pause_$id", false).commit())
        control(context).changeSources(
            downloadCache(context),
            download.sourceKeys(context),
            0,
        )
        // 10002 is the same value as SCHEDULE_PAUSE_REASON, so outside the schedule the download
        // waits rather than runs.
        val stopReason = if (DownloadSchedule.allowsNow(context)) 0 else 10002
        // States that require it get the stored request re-added. The stop reason is then set in
        // every case, so an entry already in the index also moves.
        if (requiresStreamDownloadReadd(download.state)) {
            DownloadService.sendAddDownload(
                context,
                MovieBoxDownloadService::class.java,
                download.request,
                stopReason,
                false,
            )
        }
        DownloadService.sendSetStopReason(
            context,
            MovieBoxDownloadService::class.java,
            id,
            stopReason,
            false,
        )
    }

    /**
     * Resumes every unfinished download of the current account. The index cursor stays open while
     * each complete call runs its own index lookup.
     */
    fun completeAll(context: Context) {
        val scope = streamAccountScope(AuthStore(context).identityKey())
        downloadManager(context).downloadIndex.getDownloads().use { downloads ->
            while (downloads.moveToNext()) {
                val download = downloads.download
                if (download.metadata().accountScope == scope &&
                    download.state !in setOf(Download.STATE_COMPLETED, Download.STATE_REMOVING)
                ) {
                    complete(context, download.request.id)
                }
            }
        }
    }

    /** Applies the persisted pause and schedule controls to the download manager and resumes downloads when allowed. */
    fun applyDownloadControls(context: Context, foreground: Boolean = false) {
        // Before the manager has loaded its index, control is deferred to a one-shot listener that
        // removes itself after the first onInitialized.
        val downloadManager = downloadManager(context)
        if (!downloadManager.isInitialized) {
            downloadManager.addListener(object : DownloadManager.Listener {
                override fun onInitialized(manager: DownloadManager) {
                    manager.removeListener(this)
                    applyControlsToManager(context, manager)
                    if (foreground && DownloadSchedule.allowsNow(context)) {
                        DownloadService.sendResumeDownloads(
                            context,
                            MovieBoxDownloadService::class.java,
                            true,
                        )
                    }
                }
            })
            // A foreground start still asks the service to resume right away, so the service comes
            // up while initialization is pending.
            if (foreground && DownloadSchedule.allowsNow(context)) {
                DownloadService.sendResumeDownloads(
                    context,
                    MovieBoxDownloadService::class.java,
                    true,
                )
            }
            return
        }
        applyControlsToManager(context, downloadManager)
        // Outside a foreground start, resume is sent only when the schedule is open and the
        // manager already has current downloads.
        if (DownloadSchedule.allowsNow(context) &&
            (foreground || downloadManager.currentDownloads.isNotEmpty())
        ) {
            DownloadService.sendResumeDownloads(
                context,
                MovieBoxDownloadService::class.java,
                foreground,
            )
        }
    }

    /**
     * Parallelism is updated even before initialization. Stop reasons are changed only once the
     * index has loaded, and only for unfinished downloads of the current account.
     */
    internal fun applyControlsToManager(context: Context, downloadManager: DownloadManager) {
        downloadManager.maxParallelDownloads = DownloadSchedule.read(context).parallelCount
        if (!downloadManager.isInitialized) return
        val scope = streamAccountScope(AuthStore(context).identityKey())
        val scheduleOpen = DownloadSchedule.allowsNow(context)
        downloadManager.downloadIndex.getDownloads().use { downloads ->
            while (downloads.moveToNext()) {
                val download = downloads.download
                if (download.metadata().accountScope == scope &&
                    download.state !in setOf(Download.STATE_COMPLETED, Download.STATE_REMOVING)
                ) {
                    val manual = context
                        .getSharedPreferences("stream_while_watching_control", Context.MODE_PRIVATE)
                        .getBoolean("manual_pause_${download.request.id}", false)
                    val current = download.stopReason
                    // Unlike enqueue, a current user pause stays even if the stored flag is false.
                    // Example: current schedule pause, schedule open, no manual flag gives none;
                    // current reason 42 with the schedule open stays 42.
                    val requested = when {
                        manual || current == USER_PAUSE_REASON -> USER_PAUSE_REASON
                        !scheduleOpen -> SCHEDULE_PAUSE_REASON
                        current == SCHEDULE_PAUSE_REASON -> Download.STOP_REASON_NONE
                        else -> current
                    }
                    // Only differing reasons are written, to avoid redundant manager updates.
                    if (requested != current) {
                        downloadManager.setStopReason(download.request.id, requested)
                    }
                }
            }
        }
    }

    /**
     * The manual flag is committed before the stop reason is sent. This keeps the pause across
     * restarts, because applyControlsToManager and enqueue read it again.
     */
    @Synchronized
    fun pause(context: Context, id: String) {
        val owned = ownedDownload(context, id) ?: return
        val download = owned.download
        check(context.getSharedPreferences(
            "stream_while_watching_control",
            Context.MODE_PRIVATE,
        ).edit().putBoolean("manual_pause_$id", true).commit())
        // Sets every known source of the download to mode 1.
        control(context).changeSources(
            downloadCache(context),
            download.sourceKeys(context),
            1,
        )
        DownloadService.sendSetStopReason(
            context,
            MovieBoxDownloadService::class.java,
            id,
            USER_PAUSE_REASON,
            false,
        )
    }

    /** Returns the stored download metadata for the content when it belongs to the given account. */
    fun preferredSource(
        context: Context,
        identityKey: String,
        contentId: String,
    ): StreamDownloadMetadata? {
        // The manager is obtained on the calling thread, and may be created there. Any failure to
        // get it yields null.
        val index = runCatching { downloadManager(context).downloadIndex }.getOrNull() ?: return null
        return preferredSource(index, identityKey, contentId)
    }

    /** Reads the preferred download source on the IO dispatcher. */
    suspend fun readPreferredPlaybackSource(
        context: Context,
        identityKey: String,
        contentId: String,
    ): StreamDownloadMetadata? {
        // Only the index lookup moves to the IO dispatcher; the manager is still obtained on the
        // caller's thread.
        val index = runCatching { downloadManager(context).downloadIndex }.getOrNull() ?: return null
        return withContext(Dispatchers.IO) {
            preferredSource(index, identityKey, contentId)
        }
    }

    /**
     * Returns null when the entry is missing, its data cannot be decoded, or it belongs to another
     * account scope.
     */
    internal fun preferredSource(
        index: DownloadIndex,
        identityKey: String,
        contentId: String,
    ): StreamDownloadMetadata? {
        val id = streamContentDownloadId(identityKey, contentId)
        val download = runCatching { index.getDownload(id) }.getOrNull() ?: return null
        val metadata = download.request.data.decodeStreamDownloadMetadata() ?: return null
        if (metadata.accountScope != streamAccountScope(identityKey)) return null
        // A blank delivery type is filled in from the request's MIME type, so older entries still
        // report hls or progressive.
        return metadata.copy(
            deliveryType = metadata.deliveryType.ifBlank {
                if (download.request.mimeType == "application/x-mpegURL") "hls" else "progressive"
            },
        )
    }

    fun refresh(context: Context) {
        refreshDownloads(downloadManager(context))
    }

    /**
     * Copies a completed progressive download to a destination chosen by the user. HLS or
     * unfinished downloads fail check() with IllegalStateException, and an unowned id fails with
     * error().
     */
    suspend fun exportFile(
        context: Context,
        id: String,
        destination: Uri,
    ) {
        val owned = ownedDownload(context, id) ?: error("Download unavailable")
        val download = owned.download
        check(
            download.state == Download.STATE_COMPLETED &&
                download.request.mimeType != "application/x-mpegURL"
        )
        withContext(Dispatchers.IO) {
            // The stream is opened with the owner identity captured by ownedDownload. The !! turns
            // a null stream into a NullPointerException, and "wt" truncates the destination before
            // copying.
            DownloadCacheReader.openOwned(
                context,
                download.request,
                download,
                owned.identity,
            )!!.use { input ->
                context.contentResolver.openOutputStream(destination, "wt").use { output ->
                    checkNotNull(output).use { input.copyTo(it) }
                }
            }
        }
    }

    /**
     * Builds the foreground progress notification. Its text comes from each download's metadata
     * and the summed bytes, with negative byte counts treated as zero.
     */
    fun notification(
        context: Context,
        downloads: List<Download>,
        notMetRequirements: Int,
    ): Notification {
        ensureNotificationChannel(context)
        // The tap intent opens MainActivity; FLAG_IMMUTABLE is needed for a PendingIntent on
        // recent Android versions.
        val open = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return DownloadNotificationHelper(context, CHANNEL_ID)
            .buildProgressNotification(
                context,
                android.R.drawable.stat_sys_download,
                open,
                streamDownloadNotificationText(
                    downloads.map { it.metadata() },
                    downloads.sumOf { it.bytesDownloaded.coerceAtLeast(0L) },
                ),
                downloads,
                notMetRequirements,
            )
    }

    /**
     * Used by the service to restart downloads whose requirements are not met yet, under the fixed
     * job id.
     */
    fun scheduler(context: Context): Scheduler {
        return PlatformScheduler(context.applicationContext, JOB_ID)
    }

    private fun database(context: Context): StandaloneDatabaseProvider {
        return databaseProvider ?: synchronized(this) {
            databaseProvider ?: StandaloneDatabaseProvider(context.applicationContext)
                .also { databaseProvider = it }
        }
    }

    /**
     * The factory gets a callback that maps an account and media session to a stored HLS download
     * through cachedHlsBinding.
     */
    internal fun upstream(context: Context): MbxDataSource.Factory {
        return protectedUpstream ?: synchronized(this) {
            protectedUpstream ?: MbxDataSource.Factory(context.applicationContext, { identity, session ->
                cachedHlsBinding(context, identity, session)
            }).also { protectedUpstream = it }
        }
    }

    private fun cachedHlsBinding(
        context: Context,
        identity: String,
        session: String,
    ): Pair<String, String>? {
        // Finds the owner's download whose recorded sources include this media session.
        val index = DefaultDownloadIndex(database(context))
        val control = context.getSharedPreferences(
            "stream_while_watching_control",
            Context.MODE_PRIVATE,
        )
        index.getDownloads().use { downloads ->
            while (downloads.moveToNext()) {
                val download = downloads.download
                val metadata = download.request.data.decodeStreamDownloadMetadata() ?: continue
                val uri = download.request.uri
                if (
                    metadata.accountScope == identity &&
                    uri.scheme == "mbx" &&
                    uri.host == "download" &&
                    uri.getQueryParameter("account") == identity
                ) {
                    val mediaSources = control.getStringSet(
                        "sources_${download.request.id}",
                        emptySet(),
                    ).orEmpty()
                    // Source strings that fail to parse count as no match.
                    if (mediaSources.none { source ->
                            runCatching {
                                val sourceUri = Uri.parse(source)
                                sourceUri.scheme == "mbx" &&
                                    sourceUri.host == "media" &&
                                    sourceUri.pathSegments.firstOrNull() == session &&
                                    sourceUri.getQueryParameter("account") == identity
                            }.getOrDefault(false)
                        }
                    ) continue
                    val parsed = uri.pathSegments.firstOrNull()
                    // Returns at the first matching download, even when its URI has no path
                    // segment and the result is null.
                    return parsed?.let { it to "download" }
                }
            }
        }
        return null
    }

    /**
     * Builds the cache control over two lambdas that read and write an integer mode per
     * account-scoped key. A key that was never written reads as mode 0, and a failed write throws.
     */
    internal fun control(context: Context): StreamCacheControl {
        return cacheControl ?: synchronized(this) {
            cacheControl ?: context.getSharedPreferences(
                "stream_while_watching_control",
                Context.MODE_PRIVATE,
            ).let { preferences ->
                StreamCacheControl(
                    { preferences.getInt("mode_${streamAccountScope(it)}", 0) },
                    { key, mode ->
                        check(preferences.edit()
                            .putInt("mode_${streamAccountScope(key)}", mode)
                            .commit())
                    },
                ).also { cacheControl = it }
            }
        }
    }

    /**
     * The authenticated storage reads the live identity on every call. It computes each owner's
     * cache key from the device identity only once and memoizes it in a concurrent map.
     */
    internal fun storage(context: Context): AuthenticatedCacheStorage {
        return authenticatedStorage ?: synchronized(this) {
            authenticatedStorage ?: run {
                val deviceIdentity = MovieBoxDeviceIdentity(context.applicationContext)
                val ownerCacheKeys = ConcurrentHashMap<String, ByteArray>()
                AuthenticatedCacheStorage(
                    context = context.applicationContext,
                    cache = downloadCache(context),
                    currentOwner = { streamAccountScope(AuthStore(context).identityKey()) },
                    keyForOwner = { owner ->
                        ownerCacheKeys.computeIfAbsent(owner) { deviceIdentity.cacheKey(it) }
                    },
                    destination = DownloadDirectoryStore(context),
                )
            }.also { authenticatedStorage = it }
        }
    }

    /**
     * Pairs the download with the identity read during the ownership check, so later steps use the
     * same identity.
     */
    internal data class OwnedDownload(
        val download: Download,
        val identity: String,
    )

    /**
     * Both the metadata scope and the URI's account parameter must equal the current scope. Index
     * read failures count as not owned.
     */
    private fun ownedDownload(context: Context, id: String): OwnedDownload? {
        val download = runCatching {
            downloadManager(context).downloadIndex.getDownload(id)
        }.getOrNull() ?: return null
        val identity = AuthStore(context).identityKey()
        val scope = streamAccountScope(identity)
        val metadata = download.metadata()
        return download.takeIf {
            metadata.accountScope == scope && it.request.uri.getQueryParameter("account") == scope
        }?.let { OwnedDownload(it, identity) }
    }

    /**
     * Merges the sources from the metadata, the request URI and the persisted source set for this
     * id.
     */
    private fun Download.sourceKeys(context: Context): Set<String> {
        val metadata = metadata()
        val controlSources = context.getSharedPreferences(
            "stream_while_watching_control",
            Context.MODE_PRIVATE,
        ).getStringSet("sources_${request.id}", emptySet())
            .orEmpty()
            .toSet()
        return streamDownloadSourceKeys(metadata, request.uri.toString(), controlSources)
    }

    private fun downloaderFactory(context: Context): DownloaderFactory {
        val currentCache = downloadCache(context)
        // HLS requests, recognised by MIME type, get the authorized segment downloader; everything
        // else gets the windowed progressive downloader. Both share the cache, upstream, cache
        // control and storage.
        return DownloaderFactory { request ->
            val downloader: Downloader = if (request.mimeType == "application/x-mpegURL") {
                authorizedHlsDownloader(
                    request,
                    currentCache,
                    upstream(context),
                    control(context),
                    { source ->
                        synchronized(MovieBoxStreamDownloads) {
                            val preferences = context.getSharedPreferences(
                                "stream_while_watching_control",
                                Context.MODE_PRIVATE,
                            )
                            val metadata = request.data.decodeStreamDownloadMetadata()
                            if (!streamDownloadGenerationAuthorized(
                                    streamAccountScope(
                                        AuthStore(context).identityKey(),
                                    ),
                                    metadata?.accountScope,
                                    request.uri.getQueryParameter("account"),
                                    preferences.getLong("deleted_${request.id}", -1L),
                                    metadata?.optInVersion ?: 0L,
                                )
                            ) {
                                throw IOException("HLS resource ownership changed")
                            }
                            val directories = DownloadDirectoryStore(context)
                            directories.register(request.id, setOf(source))
                            val existing = preferences.getStringSet(
                                "sources_${request.id}",
                                emptySet(),
                            ).orEmpty()
                            // The set is rewritten only when the source is new, which avoids a
                            // synchronous commit for every segment.
                            if (source !in existing) {
                                check(preferences.edit()
                                    .putStringSet("sources_${request.id}", existing + source)
                                    .commit())
                            }
                        }
                    },
                    storage(context),
                    checkActive = {
                        upstream(context).authorizeCachedUri(request.uri)
                        storage(context).ensureMigrated()
                        val metadata = request.data.decodeStreamDownloadMetadata()
                        val currentAccount = streamAccountScope(AuthStore(context).identityKey())
                        val deletedVersion = context.getSharedPreferences(
                            "stream_while_watching_control",
                            Context.MODE_PRIVATE,
                        ).getLong("deleted_${request.id}", -1L)
                        if (!streamDownloadGenerationAuthorized(
                                currentAccount,
                                metadata?.accountScope,
                                request.uri.getQueryParameter("account"),
                                deletedVersion,
                                metadata?.optInVersion ?: 0L,
                            )
                        ) {
                            throw IOException("HLS download authorization changed")
                        }
                    },
                )
            } else {
                WindowedProgressiveDownloader(
                    request,
                    currentCache,
                    upstream(context),
                    control(context),
                    { playbackPositions[request.customCacheKey ?: request.uri.toString()] },
                    {
                        // This range check holds the object's monitor, so it cannot interleave
                        // with remove marking the sources.
                        synchronized(MovieBoxStreamDownloads) {
                            // A queued range may start after an account switch or a removal; refuse it then.
                            val metadata = request.data.decodeStreamDownloadMetadata()
                            val currentAccount = streamAccountScope(AuthStore(context).identityKey())
                            val deletedVersion = context.getSharedPreferences(
                                "stream_while_watching_control",
                                Context.MODE_PRIVATE,
                            ).getLong("deleted_${request.id}", -1L)
                            if (!streamDownloadGenerationAuthorized(
                                    currentAccount,
                                    metadata?.accountScope,
                                    request.uri.getQueryParameter("account"),
                                    deletedVersion,
                                    metadata?.optInVersion ?: 0L,
                                )
                            ) {
                                // CancellationException is used here rather than IOException.
                                throw CancellationException("Stream download authorization changed")
                            }
                            // A source left in mode 2 is made writable again for this authorized download.
                            if (control(context).mode(request.uri.toString()) == 2) {
                                control(context).change(currentCache, request.uri.toString(), 0)
                            }
                        }
                    },
                    {
                        // Revalidate the live account before authorizing the cached URI or migrating storage.
                        val currentAccount = streamAccountScope(AuthStore(context).identityKey())
                        val requestAccount = request.uri.getQueryParameter("account")
                        // This step compares only the account parameter; the deletion generation
                        // is checked in the range lambda.
                        if (currentAccount != requestAccount) {
                            throw CancellationException("Download account changed")
                        }
                        upstream(context).authorizeCachedUri(request.uri)
                        storage(context).ensureMigrated()
                    },
                    storage(context),
                )
            }
            // DownloadManager may call cancel more than once. The flag forwards only the first
            // call to the inner downloader.
            val cancelled = AtomicBoolean()
            object : Downloader {
                override fun download(progressListener: Downloader.ProgressListener?) {
                    downloader.download(progressListener)
                }

                override fun cancel() {
                    if (cancelled.compareAndSet(false, true)) {
                        downloader.cancel()
                    }
                }

                // Removal is forwarded to the inner downloader.
                override fun remove() {
                    downloader.remove()
                }
            }
        }
    }

    /**
     * NoOpCacheEvictor never evicts, so downloaded data stays in filesDir until it is removed.
     * SimpleCache allows only one instance per directory, which is why it is created once.
     */
    internal fun downloadCache(context: Context): SimpleCache {
        return cache ?: synchronized(this) {
            cache ?: SimpleCache(
                File(context.filesDir, "stream-download-cache"),
                NoOpCacheEvictor(),
                database(context),
            ).also { cache = it }
        }
    }

    private fun ensureNotificationChannel(context: Context) {
        // Recreating a channel with an existing id does not duplicate it, so callers may invoke
        // this on every enqueue or notification.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "دانلود فیلم و سریال",
                NotificationManager.IMPORTANCE_LOW,
            ),
        )
    }

    internal fun refreshDownloads(downloadManager: DownloadManager) {
        // If reading the index fails, the previous snapshot is kept. Otherwise entries are ordered
        // by opt-in generation, newest first.
        mutableDownloads.value = runCatching {
            val values = mutableListOf<StreamDownloadItem>()
            downloadManager.downloadIndex.getDownloads().use { result ->
                while (result.moveToNext()) {
                    val download = result.download
                    values += StreamDownloadItem(
                        id = download.request.id,
                        metadata = download.metadata(),
                        state = download.state,
                        percentDownloaded = download.percentDownloaded,
                        bytesDownloaded = download.bytesDownloaded,
                        contentLength = download.contentLength,
                        stopReason = download.stopReason,
                    )
                }
            }
            values.sortedByDescending { it.metadata.optInVersion }
        }.getOrElse { mutableDownloads.value }
    }

    private fun Download.metadata(): StreamDownloadMetadata {
        // Entries whose data does not decode fall back to values built from the request. The
        // account scope is taken from the URI's account parameter, so ownership checks still work
        // for them.
        return request.data.decodeStreamDownloadMetadata() ?: StreamDownloadMetadata(
            contentId = request.id,
            titleId = request.id,
            title = "دانلود قدیمی",
            quality = "",
            source = request.uri.toString(),
            startPositionMs = 0L,
            accountScope = request.uri.getQueryParameter("account").orEmpty(),
        )
    }

    /**
     * Maps Media3 state constants to the names used in failure logs; unknown values become
     * "unknown".
     */
    internal fun downloadStateName(state: Int): String = when (state) {
        Download.STATE_QUEUED -> "queued"
        Download.STATE_STOPPED -> "stopped"
        Download.STATE_RESTARTING -> "restarting"
        Download.STATE_REMOVING -> "removing"
        Download.STATE_DOWNLOADING -> "downloading"
        Download.STATE_FAILED -> "failed"
        Download.STATE_COMPLETED -> "completed"
        else -> "unknown"
    }

    /**
     * Exposes the fixed notification id for the download service's foreground notification.
     */
    fun notificationId(): Int = NOTIFICATION_ID

    /**
     * Reads a download handle (mbx://download/<asset>, with its quality and delivery in the query)
     * into what enqueue takes; any other link throws.
     */
    fun parseDownloadSource(logicalUrl: String): DownloadSource {
        val uri = android.net.Uri.parse(logicalUrl)
        require(uri.scheme == "mbx" && uri.host == "download" && uri.pathSegments.size == 1) { "not a download handle" }
        val hls = uri.getQueryParameter("delivery").equals("hls", ignoreCase = true)
        return DownloadSource(logicalUrl, uri.getQueryParameter("quality").orEmpty(), if (hls) PlaybackSourceKind.HLS else PlaybackSourceKind.FILE)
    }

    data class DownloadSource(val url: String, val quality: String, val kind: PlaybackSourceKind)
}

internal fun accountScopedStreamUri(source: String, identityKey: String): String =
    streamUriForScope(source, streamAccountScope(identityKey))

internal fun streamUriForScope(source: String, account: String): String {
    if (!source.startsWith("", ignoreCase = true)) return source
    val fragment = source.substringAfter('#', "")
    val withoutFragment = source.substringBefore('#')
    val base = withoutFragment.substringBefore('?')
    val query = withoutFragment.substringAfter('?', "")
        .split(*charArrayOf())
        .filter { pair ->
            val key = pair.substringBefore('=')
            val decoded = runCatching { URLDecoder.decode(key, "UTF-8") }.getOrDefault(key)
            pair.isNotBlank() && decoded != "account"
        }
        .plus("account=$account")
        .joinToString("&")
    return buildString { append(base); append('?'); append(query); if ('#' in source) append('#').append(fragment) }
}

internal fun streamAccountScope(identityKey: String): String = MessageDigest.getInstance("SHA-256")
    .digest(identityKey.toByteArray(Charsets.UTF_8))
    .take(12)
    .joinToString("") { "".format(it) }

internal fun isHlsStream(selectedStream: String, deliveryType: String?, fallbackHlsUrl: String?): Boolean =
    when {
        !deliveryType.isNullOrBlank() -> deliveryType.equals("", ignoreCase = true)
        !fallbackHlsUrl.isNullOrBlank() && selectedStream != fallbackHlsUrl -> false
        else -> selectedStream.substringBefore('?').endsWith("", ignoreCase = true)
    }

internal fun streamDownloadId(identityKey: String, titleId: String, source: String): String = "stream_${
    MessageDigest.getInstance("SHA-256")
        .digest("$identityKey|$titleId|$source".toByteArray())
        .joinToString("") { "".format(it) }
        .take(32)
}"

internal fun streamContentDownloadId(identityKey: String, contentId: String): String = "stream_content_${
    MessageDigest.getInstance("SHA-256")
        .digest("$identityKey|$contentId".toByteArray())
        .joinToString("") { "".format(it) }
        .take(32)
}"

// The metadata is line-based; each user-derived value is Base64-encoded so
// newlines inside it cannot corrupt another persisted field.
private fun metadataPart(value: String): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(value.toByteArray())

private fun decodeMetadataPart(value: String): String =
    String(Base64.getUrlDecoder().decode(value))

internal fun encodeStreamDownloadMetadata(metadata: StreamDownloadMetadata): ByteArray {
    val version = if (metadata.subtitles.isEmpty()) "5" else "6"
    val encoded = listOf(
        version,
        metadataPart(metadata.contentId), metadataPart(metadata.titleId), metadataPart(metadata.title),
        metadataPart(metadata.quality), metadataPart(metadata.source),
        metadata.startPositionMs.coerceAtLeast(0).toString(), metadataPart(metadata.accountScope),
        metadataPart(metadata.posterUrl), metadata.seasonNumber?.toString().orEmpty(),
        metadata.episodeNumber?.toString().orEmpty(),
        metadataPart(metadata.previousSources.joinToString("\n")), metadata.optInVersion.toString(),
        metadataPart(metadata.deliveryType), metadata.durationSeconds.coerceAtLeast(0).toString(),
        metadataPart(metadata.container),
    ).let { parts ->
        if (metadata.subtitles.isEmpty()) parts
        else parts + metadataPart(Gson().toJson(metadata.subtitles.take(32)))
    }
    return encoded.joinToString("\n").toByteArray()
}

internal fun decodeStreamDownloadMetadata(data: ByteArray): StreamDownloadMetadata? = runCatching {
    val values = String(data).split('\n')
    require(
        values.size == 8 && values[0] == "1" ||
            values.size == 12 && values[0] == "2" ||
            values.size == 13 && values[0] == "3" ||
            values.size == 15 && values[0] == "4" ||
            values.size == 16 && values[0] == "5" ||
            values.size == 17 && values[0] == "6"
    )
    StreamDownloadMetadata(
        contentId = decodeMetadataPart(values[1]),
        titleId = decodeMetadataPart(values[2]),
        title = decodeMetadataPart(values[3]),
        quality = decodeMetadataPart(values[4]),
        source = decodeMetadataPart(values[5]),
        startPositionMs = values[6].toLong().coerceAtLeast(0),
        accountScope = decodeMetadataPart(values[7]),
        posterUrl = if (values[0] == "1") "" else decodeMetadataPart(values[8]),
        seasonNumber = values.getOrNull(9)?.toIntOrNull(),
        episodeNumber = values.getOrNull(10)?.toIntOrNull(),
        previousSources = values.getOrNull(11)?.let(::decodeMetadataPart)
            ?.split(*charArrayOf())?.filter(String::isNotBlank).orEmpty(),
        optInVersion = values.getOrNull(12)?.toLongOrNull() ?: 0L,
        deliveryType = values.getOrNull(13)?.let(::decodeMetadataPart).orEmpty(),
        durationSeconds = values.getOrNull(14)?.toIntOrNull()?.coerceAtLeast(0) ?: 0,
        container = values.getOrNull(15)?.let(::decodeMetadataPart).orEmpty(),
        subtitles = values.getOrNull(16)
            ?.let(::decodeMetadataPart)
            ?.also { require(it.length <= 128 * 1024) }
            ?.let { Gson().fromJson(it, Array<CatalogSubtitle>::class.java).take(32) }
            ?: emptyList(),
    )
}.getOrNull()

@JvmName("decodeStreamDownloadMetadataOf")
internal fun ByteArray.decodeStreamDownloadMetadata(): StreamDownloadMetadata? = decodeStreamDownloadMetadata(this)

internal fun streamDownloadNotificationText(
    metadata: List<StreamDownloadMetadata>,
    bytesDownloaded: Long = 0L,
): String {
    val labels = metadata.map {
        listOf(it.title.ifBlank { "فیلم یا سریال" }, streamDownloadEpisodeLabel(it), it.quality)
            .filter(String::isNotBlank)
            .joinToString("")
    }
        .distinct()
    val base = when {
        labels.isEmpty() -> "ذخیره همزمان فیلم در حال انجام است"
        labels.size == 1 -> "در حال دانلود: ${labels.first()}"
        else -> "در حال دانلود: ${labels.take(2).joinToString("")}${if (labels.size > 2) "${labels.size - 2} مورد دیگر" else ""}"
    }
    val megabytes = bytesDownloaded.coerceAtLeast(0) / (1024 * 1024)
    return if (megabytes > 0) "$base$megabytes مگابایت دریافت شده" else base
}
/** Whether an existing download for the same URI should be kept instead of being replaced. */
internal fun preserveExistingStreamDownload(
    state: Int,
    stopReason: Int,
    sameUri: Boolean,
    manualPause: Boolean = false,
    deletedVersion: Long = -1L,
    previousVersion: Long = 0L,
    newVersion: Long = 0L,
): Boolean =
    sameUri &&
        (deletedVersion < previousVersion || newVersion <= deletedVersion) &&
        (state != Download.STATE_FAILED || stopReason != 0 || manualPause)

internal fun streamDownloadGenerationAuthorized(
    owner: String,
    metadataOwner: String?,
    uriOwner: String?,
    deletedVersion: Long,
    requestedVersion: Long,
): Boolean = metadataOwner == owner && uriOwner == owner && deletedVersion < requestedVersion

internal fun streamDownloadSourceKeys(
    metadata: StreamDownloadMetadata,
    requestUri: String,
    sourceJournal: Set<String> = emptySet(),
): Set<String> =
    (listOf(requestUri) +
        (metadata.previousSources + sourceJournal).map { streamUriForScope(it, metadata.accountScope) })
        .toSet()

internal fun sharedStreamPlaybackFactory(
    cache: Cache,
    upstream: DataSource.Factory,
    writeWhilePlaying: Boolean,
    control: StreamCacheControl =
        StreamCacheControl(),
    checkActive: () -> Unit = {},
    accountScope: String? = null,
    storage: AuthenticatedCacheStorage? = null,
    allowWrite: (String) -> Boolean = { true },
    onPosition: (String, Long) -> Unit = { _, _ -> },
): DataSource.Factory {
    val cacheFactory = CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(upstream)
        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
        .setCacheWriteDataSinkFactory(
            if (writeWhilePlaying) {
                DataSink.Factory {
                    val sink = control.sinkFactory(
                        cache,
                        storage?.sinkFactory(),
                    ).createDataSink()
                    // Skips cache writes for local media URIs and for keys the caller does not allow.
                    object : DataSink by sink {
                        private var enabled = false

                        override fun open(dataSpec: DataSpec) {
                            enabled = !(dataSpec.uri.scheme == "" && dataSpec.uri.host == "media") &&
                                allowWrite(dataSpec.key ?: dataSpec.uri.toString())
                            if (enabled) sink.open(dataSpec)
                        }

                        private fun storageFailure(error: DownloadStorageException) {
                            enabled = false
                            runCatching { sink.close() }
                            DownloadStorageGate.report(error.problem)
                        }

                        override fun write(buffer: ByteArray, offset: Int, length: Int) {
                            if (enabled) {
                                try {
                                    sink.write(buffer, offset, length)
                                } catch (e: DownloadStorageException) {
                                    storageFailure(e)
                                }
                            }
                        }

                        override fun close() {
                            if (enabled) {
                                try {
                                    sink.close()
                                } catch (e: DownloadStorageException) {
                                    storageFailure(e)
                                }
                            }
                            enabled = false
                        }
                    }
                }
            } else null
        )
    storage?.let { cacheFactory.setCacheReadDataSourceFactory(it.readFactory()) }
    return DataSource.Factory {
        BoundedStreamDataSource(
            cacheFactory.createDataSource(),
            cache,
            onPosition,
            checkActive,
        ).let { source ->
            object : DataSource by source {
                override fun open(dataSpec: DataSpec): Long {
                    val key = dataSpec.key ?: dataSpec.uri.toString()
                    val scopedSpec = accountScope?.let {
                        dataSpec.buildUpon().setKey(protectedMediaCacheKey(key, it)).build()
                    } ?: dataSpec
                    return source.open(scopedSpec)
                }
            }
        }
    }
}

internal fun streamDownloadEpisodeLabel(metadata: StreamDownloadMetadata): String =
    if (metadata.seasonNumber != null || metadata.episodeNumber != null) {
        "${metadata.seasonNumber ?: ""}${metadata.episodeNumber ?: ""}"
    } else {
        ""
    }

// Lets the cache store this request's data in fragments.
@OptIn(UnstableApi::class)
internal fun fragmentedCacheDataSpec(dataSpec: DataSpec): DataSpec =
    dataSpec.buildUpon()
        .setFlags(fragmentedCacheFlags(dataSpec.flags))
        .build()

@OptIn(UnstableApi::class)
internal fun fragmentedCacheFlags(flags: Int): Int =
    flags or DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION

internal fun requiresStreamDownloadReadd(state: Int): Boolean =
    state == Download.STATE_FAILED

internal fun shouldResumeExistingStreamDownload(
    explicitRequest: Boolean,
    state: Int,
    stopReason: Int,
): Boolean =
    explicitRequest && (state == Download.STATE_STOPPED || stopReason != 0)
