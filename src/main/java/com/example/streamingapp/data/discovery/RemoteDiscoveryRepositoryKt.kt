/*
 * Converts remote trend data to and from discovery domain types. TrendScope.query turns a scope
 * and an optional key into one query pair. toTrend wraps a discovery item as a TrendItem stamped
 * with that scope and key. toOptions flattens a facets response into filter options, each tagged
 * with the TrendScope that query also handles.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.data.recommendation.TrendFacetsResponse
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendFilterOption
import com.example.streamingapp.domain.discovery.TrendItem
import com.example.streamingapp.domain.discovery.TrendScope

// Maps a trend scope to its query parameter; scopes that need a key yield null without one.
internal fun TrendScope.query(key: String?): Pair<String, String>? {
    // The when is exhaustive over TrendScope, so adding a scope fails to compile until it is
    // mapped here. For example, GENRE with key "x" gives ("genre", "x"), and GENRE with a null key
    // gives null.
    val left = when (this) {
        TrendScope.EMERGING -> {
            key?.let { "emerging" to it }
        }
        // SIMILAR_USERS always yields null, even when a key is given.
        TrendScope.SIMILAR_USERS -> {
            null
        }
        TrendScope.TASTE_CLUSTER -> {
            key?.let { "taste_cluster" to it }
        }
        TrendScope.NEW_USERS -> {
            key?.let { "new_users" to it }
        }
        TrendScope.GENRE_COMBINATION -> {
            key?.let { "genre_combo" to it }
        }
        TrendScope.GENRE -> {
            key?.let { "genre" to it }
        }
        TrendScope.LANGUAGE -> {
            key?.let { "language" to it }
        }
        TrendScope.COUNTRY -> {
            key?.let { "country" to it }
        }
        // SERIES, MOVIE and GLOBAL ignore the key and return fixed pairs, so they never yield
        // null.
        TrendScope.SERIES -> {
            "content_type" to "series"
        }
        TrendScope.MOVIE -> {
            "content_type" to "movie"
        }
        TrendScope.GLOBAL -> {
            "global" to "global"
        }
    }
    return left
}

/**
 * The copied item's attribution gets the new trendScope and trendKey. The score is read from the
 * receiver's attribution before the copy, so it is the item's existing shownScore. The label
 * always comes from scope.label.
 */
internal fun DiscoveryItem.toTrend(
    scope: TrendScope,
    key: String
): TrendItem {
    return TrendItem(
        copy(attribution = attribution.copy(trendScope = scope, trendScopeKey = key)),
        scope,
        key,
        scope.label,
        trendScore = attribution.shownScore
    )
}

/**
 * Options appear in a fixed order: countries, languages, genres, genre combinations, new-user
 * scopes, taste clusters, then emerging scopes. A null list counts as empty, entries with a null
 * id are dropped, and duplicates are kept.
 */
internal fun TrendFacetsResponse.toOptions(): List<TrendFilterOption> {
    val lst = ArrayList<TrendFilterOption>()
    val countryList = countries ?: emptyList()
    val countryIterator = countryList.iterator()
    while (countryIterator.hasNext()) {
        val country = countryIterator.next()
        country.id?.let { id ->
            lst.add(TrendFilterOption(id, country.title ?: id, TrendScope.COUNTRY))
        }
    }
    // Languages are plain strings with no null-id check, so each value serves as both id and
    // title.
    lst.addAll(languages?.map { l -> TrendFilterOption(l, l, TrendScope.LANGUAGE) } ?: emptyList())
    val genreList = genres ?: emptyList()
    val genreIterator = genreList.iterator()
    while (genreIterator.hasNext()) {
        val genre = genreIterator.next()
        genre.id?.let { id ->
            lst.add(TrendFilterOption(id, genre.title ?: id, TrendScope.GENRE))
        }
    }
    val combinationList = genreCombinations ?: emptyList()
    val combinationIterator = combinationList.iterator()
    while (combinationIterator.hasNext()) {
        val combination = combinationIterator.next()
        // Unlike countries and genres, which fall back to the id, a missing title here falls back
        // to a fixed label.
        combination.id?.let { id ->
            lst.add(TrendFilterOption(id, combination.title ?: "ترکیب ژانری", TrendScope.GENRE_COMBINATION))
        }
    }
    val newUserList = newUserScopes ?: emptyList()
    val newUserIterator = newUserList.iterator()
    while (newUserIterator.hasNext()) {
        val newUserScope = newUserIterator.next()
        newUserScope.id?.let { id ->
            lst.add(TrendFilterOption(id, newUserScope.title ?: "تازه\u200cواردها", TrendScope.NEW_USERS))
        }
    }
    val clusterList = tasteClusters ?: emptyList()
    val clusterIterator = clusterList.iterator()
    while (clusterIterator.hasNext()) {
        val cluster = clusterIterator.next()
        cluster.id?.let { id ->
            lst.add(TrendFilterOption(id, cluster.title ?: "خوشه سلیقه\u200cای", TrendScope.TASTE_CLUSTER))
        }
    }
    val emergingList = emergingScopes ?: emptyList()
    val emergingIterator = emergingList.iterator()
    while (emergingIterator.hasNext()) {
        val emerging = emergingIterator.next()
        emerging.id?.let { id ->
            lst.add(TrendFilterOption(id, emerging.title ?: "نوظهورها", TrendScope.EMERGING))
        }
    }
    return lst
}
