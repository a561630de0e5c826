/*
 * Orders playlist categories newest first, using the later of the creation time decoded from the
 * uid and the latest publication stamp. Equal times fall back to descending uid, so the order is
 * stable.
 */
package com.example.streamingapp.data.editorial

import java.time.Instant

const val PLAYLIST_CATEGORY_INITIAL = 5

const val PLAYLIST_CATEGORY_INCREMENT = 4

private const val PLAYLIST_CATEGORY_ULID = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

/** Creation time is stored in the first ten Crockford base32 characters of a ULID uid. */
internal fun playlistCategoryCreatedMs(uid: String): Long {
    // Uppercasing lets lowercase uids decode; any uid without the prefix, of the wrong length or
    // with foreign characters dates to 0.
    val ulid = uid.removePrefix("pc_").uppercase()
    if (!uid.startsWith("pc_") || ulid.length != 26 || ulid.any { it !in PLAYLIST_CATEGORY_ULID }) {
        return 0L
    }
    // Ten characters hold 50 bits, and a leading digit above 7 would exceed the 48-bit ULID
    // timestamp.
    if (ulid[0].code > '7'.code) return 0L
    return ulid.take(10).fold(0L) { value, character ->
        value * PLAYLIST_CATEGORY_ULID.length + PLAYLIST_CATEGORY_ULID.indexOf(character)
    }
}

internal fun recentPlaylistCategories(
    categories: List<PlaylistCategory>,
    latestPublication: Map<String, String?>,
): List<PlaylistCategory> = categories
    .distinctBy { it.uid }
    .sortedWith(
        compareByDescending<PlaylistCategory> { category ->
            val publishedAt = latestPublication[category.uid]?.let { stamp ->
                runCatching { Instant.parse(stamp).toEpochMilli() }.getOrDefault(0L)
            } ?: 0L
            maxOf(playlistCategoryCreatedMs(category.uid), publishedAt)
        }.thenByDescending { it.uid },
    )
