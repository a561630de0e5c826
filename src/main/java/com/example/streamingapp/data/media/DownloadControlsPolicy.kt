/*
 * Pure decision helpers for downloads: version bookkeeping, the next wall-clock boundary of a
 * daily window, which quality of a season to fetch, and how saved files are named. None of them
 * keep state, and they take plain values, so they can be checked without Android. downloadFileName
 * is the shared naming rule, and the StreamDownloadMetadata extension only picks an extension
 * before handing off to it.
 */
package com.example.streamingapp.data.media

import com.example.streamingapp.domain.model.MovieQuality
import java.time.ZonedDateTime

internal const val MinutesPerDay = 24 * 60

internal fun contentDownloadVersion(
    titleVersion: Long,
    contentVersion: Long,
    deletedVersion: Long,
    explicit: Boolean
): Long? {
    // Example: title 3, content 5 and deleted 4 give 5; deleted 7 gives 8 when explicit and null
    // otherwise.
    val minimum = maxOf(titleVersion, contentVersion)
    return when {
        deletedVersion < minimum -> minimum
        explicit -> deletedVersion + 1
        else -> null
    }
}

internal fun nextDownloadBoundary(now: ZonedDateTime, minute: Int): ZonedDateTime {
    // Minute counts from midnight, so 90 means 01:30; a value of 1440 or more fails here.
    require(minute in 0 until MinutesPerDay)
    val today = now.toLocalDate()
        .atTime(minute / 60, minute % 60)
        .atZone(now.zone)
    // A boundary equal to now counts as passed, so asking at exactly 01:30 for minute 90 yields
    // tomorrow's 01:30.
    return if (today.isAfter(now)) today else today.plusDays(1)
}

internal fun preferredSeasonDownloadIndex(sources: List<MovieQuality>): Int? =
    sources.indices
        .filter { catalogDownloadMode(sources[it]) != CatalogDownloadMode.UNAVAILABLE }
        .minByOrNull { index ->
            val quality = sources[index]
            val container = (quality.downloadContainer ?: quality.container)
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.lowercase()
                ?.removePrefix(".")
                ?: Regex("""(?i)\b(mkv|mp4)\b""").find(quality.quality)?.value?.lowercase()
                ?: quality.downloadUrl.substringBefore('?').substringAfterLast('.', "").lowercase()
            val order = listOf("720", "1080", "480")
                .indexOf(Regex("""(?<!\d)(720|1080|480)(?!\d)""").find(quality.quality)?.value)
            // MKV before MP4, each in 720p, 1080p, 480p order; anything else ranks last.
            when {
                // Ties, including several rank-6 entries, go to the lowest index because
                // minByOrNull keeps the first minimum; the result is null only when every source
                // is unavailable.
                order < 0 -> 6
                container == "mkv" -> order
                container == "mp4" -> order + 3
                else -> 6
            }
        }

internal fun downloadFileName(title: String, season: Int?, episode: Int?, extension: String): String {
    val name = title.replace(Regex("""[\p{Cntrl}\\/:*?"<>|]"""), "_").trim().take(150).ifBlank {
        "\u0641\u06cc\u0644\u0645 \u06cc\u0627 \u0633\u0631\u06cc\u0627\u0644"
    }
    val episodeSuffix = if (season == null && episode == null) {
        ""
    } else {
        " - S%02dE%02d".format(season ?: 0, episode ?: 0)
    }
    val container = normalizedDownloadContainer(extension)
        ?: if (extension.isBlank()) "mp4" else "bin"
    return "ABSOLUTE CINEMA - $name$episodeSuffix.$container"
}

internal fun StreamDownloadMetadata.fileName(): String {
    val extension = if (deliveryType == "hls") {
        "m3u8"
    } else {
        container.ifBlank {
            Regex("""(?i)\b(${downloadVideoExtensions.joinToString("|")})\b""").find(quality)?.value
                ?: source.substringBefore('?').substringAfterLast('.', "mp4")
        }
    }
    return downloadFileName(title, seasonNumber, episodeNumber, extension)
}
