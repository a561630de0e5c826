package com.example.streamingapp.data.media

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.Download
import com.example.streamingapp.domain.model.CatalogSubtitle
import com.google.gson.Gson
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64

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
