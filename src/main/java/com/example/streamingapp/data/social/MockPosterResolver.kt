/*
 * Attaches catalog poster URLs to a people-discovery fixture. enrich parses a JSON catalog,
 * indexes its entries by each public uid, and rebuilds the fixture with every title passed through
 * resolve. That covers titles in groups' watch history and to-watch lists, in live groups, and
 * those online watchers are watching. A title changes only when its uid has an entry whose
 * identity checks pass.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PeopleDiscoveryFixture
import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.domain.model.social.PublicLiveSession
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MockPosterResolver {
    /**
     * Captured once through a TypeToken subclass so Gson sees the element type of the list.
     */
    private val catalogType = object : TypeToken<List<MockPosterCatalogEntry>>() {}.type

    fun enrich(fixture: PeopleDiscoveryFixture, catalogJson: String): PeopleDiscoveryFixture {
        // Malformed JSON or a null parse gives an empty catalog, so the fixture comes back
        // unchanged instead of throwing.
        val entries = runCatching { Gson().fromJson<List<MockPosterCatalogEntry>>(catalogJson, catalogType).orEmpty() }
            .getOrDefault(emptyList())
        // Only https posters are indexed; a uid listed by several entries maps to the last one,
        // since toMap keeps the later pair.
        val byUid = entries
            .filter { it.posterUrl.startsWith("https://") }
            .flatMap { entry -> entry.publicUids.map { it to entry } }
            .toMap()
        return fixture.copy(
            recommendedGroups = fixture.recommendedGroups.map { group ->
                group.copy(
                    watchHistory = group.watchHistory.map { it.resolve(byUid) },
                    toWatch = group.toWatch.map { it.resolve(byUid) },
                )
            },
            liveGroups = fixture.liveGroups.map { live -> live.copy(title = live.title.resolve(byUid)) },
            onlineWatchers = fixture.onlineWatchers.map { watcher ->
                watcher.copy(currentTitle = watcher.currentTitle.resolve(byUid))
            },
        )
    }

    // The catalog poster is only applied when title, year and content type all match the entry.
    private fun DiscoveryTitle.resolve(byUid: Map<String, MockPosterCatalogEntry>): DiscoveryTitle {
        val entry = byUid[publicUid] ?: return this
        // A blank original title falls back to the display title.
        val identity = originalTitle.ifBlank { title }.normalizedIdentity()
        return if (identity == entry.originalTitle.normalizedIdentity() &&
            releaseYear == entry.releaseYear &&
            contentType.lowercase() == entry.contentType.lowercase()
        ) {
            // The entry's content type replaces the title's, taking its casing.
            copy(posterUrl = entry.posterUrl, releaseYear = entry.releaseYear, contentType = entry.contentType)
        } else {
            this
        }
    }

    /**
     * Lowercases and drops everything but letters and digits, so "The Matrix!" and "the-matrix"
     * both become "thematrix".
     */
    private fun String.normalizedIdentity(): String = lowercase().filter { it.isLetterOrDigit() }
}
