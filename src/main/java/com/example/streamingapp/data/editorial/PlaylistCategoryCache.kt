/*
 * Keeps a single short-lived JSON snapshot of playlist categories in private shared preferences,
 * tagged with an identity and its save time. save overwrites that one slot with at most five
 * categories. read returns them only when the identity matches and the snapshot is no more than
 * fifteen minutes old; otherwise it returns null. Both run on the IO dispatcher.
 */
package com.example.streamingapp.data.editorial

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistCategoryCache(context: Context) {
    private data class Entry(
        val identity: String,
        val savedAt: Long,
        val categories: List<PlaylistCategory>,
    )

    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(
        "playlist_category_cache",
        Context.MODE_PRIVATE,
    )
    private val gson = Gson()

    suspend fun read(identity: String): List<PlaylistCategory>? = withContext(Dispatchers.IO) {
        val raw = preferences.getString(KEY, null) ?: return@withContext null
        /**
         * Unparseable JSON yields null rather than throwing.
         */
        runCatching { gson.fromJson(raw, Entry::class.java) }.getOrNull()
            ?.takeIf { it.identity == identity }
            ?.takeIf { System.currentTimeMillis() - it.savedAt in 0L..MAX_AGE_MS }
            ?.categories
    }

    suspend fun save(identity: String, items: List<PlaylistCategory>) {
        withContext(Dispatchers.IO) {
            val entry = Entry(identity, System.currentTimeMillis(), items.take(5))
            preferences.edit().putString(KEY, gson.toJson(entry)).apply()
        }
    }

    private companion object {
        const val KEY = "preview_v1"
        const val MAX_AGE_MS = 15L * 60L * 1000L
    }
}
