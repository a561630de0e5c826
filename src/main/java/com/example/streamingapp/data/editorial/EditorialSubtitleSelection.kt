/*
 * Checks whether a format ID names a given subtitle slot and track.
 */
package com.example.streamingapp.data.editorial

/**
 * Format IDs take the form `slot:trackId`, where the slot is the 1-based subtitle
 * index among at most four tracks and the track ID is a safe identifier.
 */
internal fun editorialSubtitleFormatIdMatches(formatId: String?, trackId: String, subtitleIndex: Int): Boolean {
    // An index outside 0 to 3, or a track ID that isn't 1 to 64 letters, digits, underscores or
    // hyphens, never matches.
    if (subtitleIndex !in 0 until 4 || !Regex("[a-zA-Z0-9_-]{1,64}").matches(trackId)) return false
    // Exact comparison: index 0 with track en_1 matches only 1:en_1.
    return formatId == "${subtitleIndex + 1}:$trackId"
}
