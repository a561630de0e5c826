/*
 * Builds one process-wide UpdateOriginRegistry on first use and returns that same instance
 * afterwards, guarded by a lock.
 */
@file:JvmName("AuthenticatedUpdateMetadataClientKt")

package com.example.streamingapp.data.update

import android.content.Context
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.example.streamingapp.domain.update.UpdateOriginRegistry
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException

private val updateOriginsLock = Any()

@Volatile
private var sharedUpdateOrigins: UpdateOriginRegistry? = null

fun preferencesUpdateOriginRegistry(context: Context): UpdateOriginRegistry = synchronized(updateOriginsLock) {
    // Later calls ignore their context and return the cached registry.
    sharedUpdateOrigins ?: run {
        val preferences = context.applicationContext.getSharedPreferences("absolute_cinema_update_origin", Context.MODE_PRIVATE)
        // Any failure loading the stored JSON, including a missing key, falls back to a default
        // configuration.
        val initial = runCatching {
            val json = preferences.getString("configuration", null)
            parseUpdateOriginConfiguration(JsonParser.parseString(json).asJsonObject)
        }.getOrDefault(UpdateOriginConfiguration())
        // Each change is persisted synchronously with commit, and a failed write throws
        // IOException back to the registry.
        UpdateOriginRegistry(initial) { configuration ->
            if (!preferences.edit().putString("configuration", Gson().toJson(configuration)).commit()) throw IOException("Cannot persist update configuration")
        }.also { sharedUpdateOrigins = it }
    }
}
