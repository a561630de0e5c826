/*
 * Fetches a cursor-paged related feed for a title or a playlist, and rejects it unless the feed
 * and every item are schema version 1.
 */
package com.example.streamingapp.data.editorial

suspend fun EditorialRepository.relatedFeed(
    titleUid: String?,
    playlistUid: String?,
    cursor: String?,
): EditorialFeed {
    // Exactly one of titleUid / playlistUid must be given.
    require(titleUid.isNullOrBlank() != playlistUid.isNullOrBlank())
    val feed = api.related(titleUid, playlistUid, cursor)
    // Unlike the playlist browse feed, no section uid check is made here.
    if (feed.schemaVersion != 1) throw UnsupportedEditorialSchema()
    feed.items.forEach { if (it.schemaVersion != 1) throw UnsupportedEditorialSchema() }
    return feed
}
