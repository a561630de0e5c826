/*
 * Captures playback state by giving the player extractor and HLS parser factories that wrap the
 * Media3 defaults, forward every call, and only note each reported seek map and each parsed media
 * playlist. ranges turns that captured state into cache requests, preferring remembered playlists
 * and falling back to the seek map. With neither recorded yet it returns an empty list, so it is
 * useful only after playback has loaded something. recoveryRanges narrows the window around a
 * target, and prioritizedRanges reorders the progressive result around the playhead. The playlist
 * map is shared between recording and reading and is guarded by locking on itself.
 */
package com.example.streamingapp.data.media

import android.net.Uri
import androidx.media3.common.util.UriUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.SeekMap

// Wraps the extractors and playlist parsers ExoPlayer uses so the cache can
// ask which requests back a time window without parsing media itself.
// ranges() and recoveryRanges() return those requests as DataSpecs.
@OptIn(markerClass = arrayOf(androidx.media3.common.util.UnstableApi::class))
class ChatMediaIndex(private val root: Uri) {
    /**
     * Volatile so that a seek map written on one thread is seen by readers on another; only the
     * latest one reported by any wrapped extractor is kept.
     */
    @Volatile private var seekMap: SeekMap? = null
    /**
     * Keyed by baseUri in insertion order, which recordPlaylist uses as recency; every access
     * locks on this map.
     */
    private val playlists = linkedMapOf<String, HlsMediaPlaylist>()
    fun recordSeekMap(map: SeekMap) { seekMap = map }
    fun recordPlaylist(playlist: HlsMediaPlaylist) {
        synchronized(playlists) {
            playlists.remove(playlist.baseUri)
            playlists[playlist.baseUri] = playlist
            // Keep only the most recently seen playlists.
            while (playlists.size > 8) playlists.remove(playlists.keys.first())
        }
    }
    fun extractors(): ExtractorsFactory {
        val delegate = DefaultExtractorsFactory()
        return object : ExtractorsFactory {
            // Each extractor the default factory offers is wrapped, so whichever one reads the
            // media reports its seek map here.
            override fun createExtractors(): Array<Extractor> = delegate.createExtractors().map(::wrapExtractor).toTypedArray()
            override fun createExtractors(uri: Uri, headers: Map<String, List<String>>): Array<Extractor> =
                delegate.createExtractors(uri, headers).map(::wrapExtractor).toTypedArray()
        }
    }
    /**
     * Delegation forwards every call except init; the output handed to the wrapped extractor
     * records a seek map and then still passes it on, so the player sees it unchanged.
     */
    private fun wrapExtractor(extractor: Extractor): Extractor = object : Extractor by extractor {
        override fun init(output: ExtractorOutput) {
            extractor.init(object : ExtractorOutput by output {
                override fun seekMap(map: SeekMap) { recordSeekMap(map); output.seekMap(map) }
            })
        }
    }
    fun playlistParsers(): HlsPlaylistParserFactory {
        val delegate = DefaultHlsPlaylistParserFactory()
        return object : HlsPlaylistParserFactory {
            override fun createPlaylistParser(): ParsingLoadable.Parser<HlsPlaylist> = wrapParser(delegate.createPlaylistParser())
            override fun createPlaylistParser(master: HlsMultivariantPlaylist, previous: HlsMediaPlaylist?): ParsingLoadable.Parser<HlsPlaylist> =
                wrapParser(delegate.createPlaylistParser(master, previous))
        }
    }
    /**
     * Only media playlists are recorded; multivariant playlists pass through, and the parsed
     * result is always returned as is.
     */
    private fun wrapParser(parser: ParsingLoadable.Parser<HlsPlaylist>): ParsingLoadable.Parser<HlsPlaylist> =
        ParsingLoadable.Parser { uri, input -> parser.parse(uri, input).also { if (it is HlsMediaPlaylist) recordPlaylist(it) } }

    // Compute the requests backing the requested window from the segment
    // boundaries of every remembered media playlist. Without any playlist,
    // the seek map of progressive media gives a single byte range instead.
    fun ranges(positionMs: Long, durationMs: Long, window: LongRange = chatCacheWindow(positionMs, durationMs)): List<DataSpec> {
        // Copied under the lock so that iterating cannot race with recordPlaylist.
        val currentPlaylists = synchronized(playlists) { playlists.values.toList() }
        if (currentPlaylists.isNotEmpty()) {
            // Output follows playlist recording order, then segment priority. With the playhead at
            // 20_000 ms, segments starting at 20_000, 26_000 and 14_000 ms score 0, 6_000 and
            // 606_000, in that order. Each segment yields its init key, init segment, own key,
            // then itself, so a key always precedes what it decrypts.
            return currentPlaylists.flatMap { playlist ->
                playlist.segments
                    .asSequence()
                    // Gap segments carry no media to fetch.
                    .filter { !it.hasGapTag }
                    .filter {
                        // Inclusive overlap in whole milliseconds: a segment spanning 10_000 to
                        // 16_000 ms is kept for a window of 15_000..75_000.
                        val startMs = it.relativeStartTimeUs / 1000
                        val endMs = (it.relativeStartTimeUs + it.durationUs) / 1000
                        startMs <= window.last && endMs >= window.first
                    }
                    .sortedBy { segment ->
                        val startMs = segment.relativeStartTimeUs / 1000
                        // Segments at or after the playhead come first, nearest
                        // first; earlier segments are pushed behind them.
                        if (startMs >= positionMs) startMs - positionMs else positionMs - startMs + 600_000L
                    }
                    .flatMap { segment ->
                        buildList {
                            // The init segment is added for every segment that references it;
                            // distinctBy later drops the repeats.
                            segment.initializationSegment?.let { init ->
                                init.fullSegmentEncryptionKeyUri?.let { key ->
                                    add(DataSpec(UriUtil.resolveToUri(playlist.baseUri, key)))
                                }
                                add(
                                    DataSpec.Builder()
                                        .setUri(UriUtil.resolveToUri(playlist.baseUri, init.url))
                                        .setPosition(init.byteRangeOffset)
                                        .setLength(init.byteRangeLength)
                                        .build()
                                )
                            }
                            segment.fullSegmentEncryptionKeyUri?.let { key ->
                                add(DataSpec(UriUtil.resolveToUri(playlist.baseUri, key)))
                            }
                            add(
                                DataSpec.Builder()
                                    .setUri(UriUtil.resolveToUri(playlist.baseUri, segment.url))
                                    .setPosition(segment.byteRangeOffset)
                                    .setLength(segment.byteRangeLength)
                                    .build()
                            )
                        }
                    }
            }
                // Several playlists may expose the same key or media bytes.
                // Keep the first occurrence, keyed by URI plus byte range.
                .distinctBy { "${it.uri}:${it.position}:${it.length}" }
        }
        // Read once so that every check and call below uses the same seek map.
        val map = seekMap
        // An unseekable map or an unknown duration gives no progressive range.
        if (map?.isSeekable != true || map.durationUs <= 0L) return emptyList()
        // Converts milliseconds to microseconds and takes the seek point at or before that time.
        fun byteAt(ms: Long): Long = map.getSeekPoints(ms * 1_000).first.position.coerceAtLeast(0L)
        val start = byteAt(window.first)
        // Extend the end of the window by 30 s, capped at the media duration.
        val end = minOf(map.durationUs, (window.last + 30_000L) * 1_000L)
        // The second seek point lies at or after end, so the request reaches past it.
        val endPosition = map.getSeekPoints(end).second.position
        // With a 300 s duration and a window of 0..60_000, end is 90_000_000 µs and the length is
        // endPosition minus start plus 256 KiB, never below 256 KiB. With an 80 s duration, end
        // reaches the duration and the length is -1.
        return listOf(
            DataSpec.Builder()
                .setUri(root)
                .setPosition(start)
                // A range reaching the end of the source stays open.
                .setLength(
                    if (end >= map.durationUs) -1L
                    else (endPosition - start + 256L * 1024L).coerceAtLeast(256L * 1024L)
                )
                .build()
        )
    }

    // Ranges for a window starting at the target position, capped at the
    // duration when it is known.
    fun recoveryRanges(targetMs: Long, durationMs: Long, windowMs: Long = 60_000L): List<DataSpec> {
        // A target of 250_000 with a duration of 280_000 gives the window 250_000..280_000; with
        // no known duration it runs to 310_000.
        val recoveryEnd = targetMs + windowMs
        return ranges(
            positionMs = targetMs,
            durationMs = durationMs,
            window = targetMs..(if (durationMs > 0L) minOf(durationMs, recoveryEnd) else recoveryEnd),
        )
    }

    /**
     * Splitting applies only to the progressive range; playlist-based results, or any result
     * without a seek map, come back unchanged.
     */
    fun prioritizedRanges(positionMs: Long, durationMs: Long): List<DataSpec> {
        val ordered = ranges(positionMs, durationMs)
        val map = seekMap ?: return ordered
        // Checks the map rather than the ranges: if any playlist is held, the ranges came from
        // playlists.
        if (synchronized(playlists) { playlists.isNotEmpty() } || !map.isSeekable) return ordered
        // For progressive media, a range containing the playhead's seek point
        // is split so the bytes from that point are requested first.
        val immediately = map.getSeekPoints(positionMs.coerceAtLeast(0L) * 1_000L).first.position
        // A range at 1_000_000 with length 4_000_000 and a seek point at 2_500_000 becomes
        // 2_500_000 with length 2_500_000, then 1_000_000 with length 1_500_000; an open range
        // keeps length -1 for its first part.
        return ordered.flatMap { range ->
            if (immediately <= range.position || (range.length >= 0L && immediately >= range.position + range.length)) listOf(range)
            else listOf(
                range.buildUpon()
                    .setPosition(immediately)
                    .setLength(if (range.length < 0L) range.length else range.position + range.length - immediately)
                    .build(),
                // The skipped prefix follows the part from the playhead on.
                range.buildUpon().setLength(immediately - range.position).build(),
            )
        }
    }
}
