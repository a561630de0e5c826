/*
 * Parses a subtitle file into cue entries sorted by start time and answers which cues show at a
 * playback position. load reads the bytes on the IO dispatcher, parse builds the timeline, and
 * cuesAt does a binary search and then either takes the latest entry or collects every overlapping
 * one. Whether entries replace or overlap each other comes from the parser factory's replacement
 * behavior for the MIME type.
 */
package com.example.streamingapp.presentation.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.text.Cue
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.accountScopedStreamUri
import com.example.streamingapp.data.media.readCaptionBytes
import com.example.streamingapp.domain.model.CatalogSubtitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class CatalogCaptionTimeline private constructor(
    private val entries: List<CuesWithTiming>,
    private val replacesCues: Boolean
) {
    // Running maximum of end times, so the backwards scan in cuesAt can stop early.
    private val coverageEnds = LongArray(entries.size).also { ends ->
        entries.forEachIndexed { index, entry ->
            val rawEnd = if (entry.endTimeUs == C.TIME_UNSET) Long.MAX_VALUE else entry.endTimeUs
            // An unset end counts as lasting forever, so it keeps every later coverage value at
            // Long.MAX_VALUE.
            ends[index] = if (index == 0) rawEnd else maxOf(rawEnd, ends[index - 1])
        }
    }

    /**
     * A positive delay shows captions later. Position 3000 ms with delay 500 looks up 2_500_000
     * µs.
     */
    fun cuesAt(positionMs: Long, delayMs: Long): List<Cue> {
        val positionUs = (positionMs - delayMs) * 1_000L
        var low = 0
        var high = entries.size
        // Finds the first entry starting after the position, so last is the final entry that has
        // already started. With starts of 0, 2_000_000 and 5_000_000 µs and a position of
        // 3_000_000, low ends at 2 and last is 1.
        while (low < high) {
            val middle = (low + high) ushr 1
            if (entries[middle].startTimeUs <= positionUs) low = middle + 1 else high = middle
        }
        val last = low - 1
        if (last < 0) return emptyList()
        // In replace mode only the most recent entry can be visible, even if an earlier one has
        // not ended.
        if (replacesCues) {
            val entry = entries[last]
            val active = entry.endTimeUs == C.TIME_UNSET || positionUs < entry.endTimeUs
            return if (active) entry.cues else emptyList()
        }
        return ArrayList<CuesWithTiming>().apply {
            for (index in last downTo 0) {
                // coverageEnds is a running maximum, so once it is at or below the position, no
                // earlier entry can still be active.
                if (coverageEnds[index] <= positionUs) break
                val entry = entries[index]
                if (entry.endTimeUs == C.TIME_UNSET || positionUs < entry.endTimeUs) add(entry)
            }
        }
            .asReversed()
            .flatMap { it.cues }
    }

    companion object {
        fun parse(bytes: ByteArray, mimeType: String): CatalogCaptionTimeline {
            val format = Format.Builder().setSampleMimeType(mimeType).build()
            val factory = DefaultSubtitleParserFactory()
            val entries = mutableListOf<CuesWithTiming>()
            // Entries without a start time are dropped. The size check inside the callback aborts
            // parsing with IllegalArgumentException as soon as 40,000 entries are exceeded.
            factory.create(format).parse(bytes, SubtitleParser.OutputOptions.allCues()) { cue ->
                if (cue.startTimeUs != C.TIME_UNSET) entries.add(cue)
                require(entries.size <= 40_000) { "Too many subtitle cues" }
            }
            require(entries.isNotEmpty()) { "Subtitle has no cues" }
            return CatalogCaptionTimeline(
                entries = entries.sortedBy { it.startTimeUs },
                replacesCues = factory.getCueReplacementBehavior(format) == Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE
            )
        }

        suspend fun load(
            context: Context,
            track: CatalogSubtitle,
            identityKey: String
        ): CatalogCaptionTimeline = withContext(Dispatchers.IO) {
            val uri = Uri.parse(accountScopedStreamUri(track.logicalUri, identityKey))
            // URIs with the mbx scheme read through the MovieBoxStreamDownloads factory, and all
            // others use the default data source.
            val factory = if (uri.scheme == "mbx") {
                MovieBoxStreamDownloads.playbackDataSourceFactory(context, false)
            } else {
                DefaultDataSource.Factory(context)
            }
            val bytes = readCaptionBytes(factory.createDataSource(), uri) {
                // ensureActive throws CancellationException once the loading coroutine is
                // cancelled.
                coroutineContext.ensureActive()
            }
            parse(bytes, track.mimeType)
        }
    }
}
