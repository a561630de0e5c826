/*
 * Fetches one page of an editorial section, picking the plain endpoint for the "latest" sort and
 * the sorted one otherwise. It rejects mismatched schemas or section uids, then fills watch states
 * for authenticated WATCH_JOURNEY sections one item at a time.
 */
package com.example.streamingapp.data.editorial

import java.io.IOException
import retrofit2.HttpException

internal class SectionLoader(
    private val repository: EditorialRepository,
    private val sort: String,
    private val uid: String,
    private val cursor: String?,
) {
    suspend fun load(): EditorialFeed {
        val raw = repository.api.run { if (sort == "latest") section(uid, cursor) else sortedSection(uid, cursor, sort) }
        // A response naming a different section uid is rejected the same way as an unknown schema.
        if (raw.schemaVersion != 1 || raw.section?.uid != uid || raw.items.any { it.schemaVersion != 1 }) throw UnsupportedEditorialSchema()
        // Anonymous sessions and other variants get the feed unchanged.
        if (!repository.authenticated || raw.section?.variant != "WATCH_JOURNEY") return raw
        return raw.copy(items = raw.items.map { item ->
            repository.requireCurrent()
            // A failed watch-state lookup leaves the item without watch states; cancellation still propagates.
            val watchStates = try {
                repository.watchState(item.uid)
            } catch (e: HttpException) {
                emptyList()
            } catch (e: UnsupportedEditorialSchema) {
                emptyList()
            } catch (e: IOException) {
                emptyList()
            }
            // Checked before and after each lookup, so a failure at either point aborts the whole
            // mapping.
            repository.requireCurrent()
            item.copy(watchStates = watchStates)
        })
    }
}
