/*
 * Fetches a playlist feed from the category or general API, then checks its schema versions and
 * section before returning it.
 */
package com.example.streamingapp.data.editorial

suspend fun EditorialRepository.browsePlaylistsFeed(
    category: Boolean,
    uid: String,
    filters: Map<String, String>,
): EditorialFeed {
    val feed = if (category) {
        requireNotNull(categoryApi).browseCategoryPlaylists(uid, filters)
    } else {
        api.browsePlaylists(uid, filters)
    }
    if (feed.schemaVersion != 1) throw UnsupportedEditorialSchema()
    // A missing section fails too, since null never equals uid.
    if (feed.section?.uid != uid) throw UnsupportedEditorialSchema()
    feed.items.forEach { if (it.schemaVersion != 1) throw UnsupportedEditorialSchema() }
    return feed
}
