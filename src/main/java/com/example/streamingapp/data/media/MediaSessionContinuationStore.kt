/*
 * Builds the persistence pair for owner-bound continuation pointers. Load reads a JSON array from
 * private shared preferences, and save replaces the whole list at once. Save uses a synchronous
 * commit, so a failed write surfaces as an IOException.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.io.IOException

/** Continuation pointers persisted as JSON in private shared preferences. */
internal fun mediaSessionContinuationStore(context: Context): OwnerBoundMediaContinuations {
    val preferences = context.getSharedPreferences("protected_media_continuation_pointers", Context.MODE_PRIVATE)
    val gson = Gson()
    return OwnerBoundMediaContinuations(
        load = { loadPointers(gson, preferences) },
        save = { pointers ->
            val committed = preferences.edit()
                .putString("pointers", gson.toJson(pointers))
                .commit()
            if (!committed) throw IOException("Cannot persist media recovery binding")
        },
    )
}

/**
 * A missing entry falls back to the "[]" default, so a fresh install yields an empty list. A null
 * parse result also becomes empty.
 */
private fun loadPointers(
    gson: Gson,
    preferences: SharedPreferences,
): List<MediaSessionContinuation> =
    gson.fromJson(
        preferences.getString("pointers", "[]"),
        Array<MediaSessionContinuation>::class.java,
    )?.toList().orEmpty()
