/*
 * Persists per-account search history and saved catalog filters in SharedPreferences. Every read
 * and write builds its key through key(), which calls identityKey at that moment, so switching
 * accounts immediately switches to another set of entries. Recent queries are kept as
 * newline-joined text, while recent titles and saved filters are kept as Gson JSON; malformed JSON
 * reads back as an empty list.
 */
package com.example.streamingapp.data.auth

import android.content.Context
import android.content.SharedPreferences
import com.example.streamingapp.domain.model.RecentSearchTitle
import com.example.streamingapp.domain.model.SavedCatalogFilter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores recent queries, recent titles and saved filters under keys scoped
 * to the active identity.
 */
class SearchStore(
    context: Context,
    private val identityKey: () -> String = AuthStore(context)::identityKey
) {
    private val prefs = context.getSharedPreferences("streaming_search", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getRecentQueries(limit: Int = 10): List<String> {
        val csv = prefs.getString(key("recent"), "").orEmpty()
        // Values are separated by newlines; blank pieces from an empty store or a trailing newline
        // are dropped.
        return csv.split("\n").map { it.trim() }.filter { it.isNotBlank() }.take(limit)
    }

    fun pushRecentQuery(query: String) {
        val value = query.trim()
        if (value.isBlank()) return
        // Reading 30 and keeping 20 moves an earlier match to the front, ignoring case: with
        // ["Foo", "bar"] stored, pushing "foo" stores ["foo", "bar"].
        val list = getRecentQueries(30).toMutableList().apply {
            removeAll { it.equals(value, ignoreCase = true) }
            add(0, value)
        }.take(20)
        prefs.edit().putString(key("recent"), list.joinToString("\n")).apply()
    }

    /**
     * Clears both recent queries and recent titles for the current identity only; saved filters
     * stay.
     */
    fun clearRecent() { prefs.edit().remove(key("recent")).remove(key("recent_titles")).apply() }

    fun getRecentTitles(limit: Int = 10): List<RecentSearchTitle> =
        runCatching {
            val type = object : TypeToken<List<RecentSearchTitle>>() {}.type
            val json = prefs.getString(key("recent_titles"), "[]")
            val list: List<RecentSearchTitle> = gson.fromJson(json, type) ?: emptyList()
            list.map { title ->
                if (title.searchedAt <= 0L) {
                    // Entries stored without a selection time get the current time.
                    title.copy(searchedAt = System.currentTimeMillis())
                } else {
                    title
                }
            }.take(limit)
        }.getOrElse { emptyList() }

    /**
     * Moves the selected title to the top of the recent titles, keeping at most 20.
     */
    fun pushRecentTitle(title: RecentSearchTitle) {
        // Titles are deduplicated by id, and any times filled in by getRecentTitles are written
        // back here.
        val list = getRecentTitles(30).filterNot { it.id == title.id }
        val next = (listOf(title) + list).take(20)
        prefs.edit().putString(key("recent_titles"), gson.toJson(next)).apply()
    }

    fun getSavedFiltersJson(): String? = prefs.getString(key("saved_filters"), null)

    fun setSavedFiltersJson(json: String) { prefs.edit().putString(key("saved_filters"), json).apply() }

    fun clearSavedFilters() { prefs.edit().remove(key("saved_filters")).apply() }

    fun getSavedFilters(): List<SavedCatalogFilter> =
        runCatching {
            val type = object : TypeToken<List<SavedCatalogFilter>>() {}.type
            gson.fromJson<List<SavedCatalogFilter>?>(getSavedFiltersJson() ?: "[]", type) ?: emptyList()
        }.getOrElse { emptyList() }

    fun setSavedFilters(filters: List<SavedCatalogFilter>) {
        setSavedFiltersJson(gson.toJson(filters))
    }

    /** Stores one filter, replacing a stored one with the same id. */
    fun saveFilter(filter: SavedCatalogFilter) {
        setSavedFilters(getSavedFilters().filterNot { it.id == filter.id } + filter)
    }

    private fun key(name: String): String = accountScopedKey(name, identityKey())
}

/**
 * Characters other than letters, digits, underscore and hyphen become hyphens, so
 * "authenticated:42" and "recent" give "authenticated-42__recent".
 */
fun accountScopedKey(key: String, identityKey: String): String =
    "${identityKey.replace(Regex("[^a-zA-Z0-9_-]"), "-")}__$key"
