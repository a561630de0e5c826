/*
 * Keeps update timestamps, dismissal state, download metadata, a validated manifest and a pending
 * install in one private SharedPreferences file. Numbers are stored as longs that read as 0 when
 * absent. Objects go through encode and decode as Gson JSON strings, so missing or unparsable
 * entries come back as null. Every write uses apply, which updates the in-memory copy at once and
 * writes to disk later.
 */
package com.example.streamingapp.data.update

import android.content.Context
import android.content.SharedPreferences
import com.example.streamingapp.domain.update.UpdateManifest
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser

class PreferencesUpdateStateStore(
    context: Context,
    private val gson: Gson = Gson(),
) : UpdateStateStore {

    /**
     * Opened once in the constructor; every property and method shares this file.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("moviebox_app_updates", Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, which callers see as "never recorded".
     */
    override var lastAttemptMillis: Long
        get() = preferences.getLong("last_attempt", 0L)
        set(value) {
            preferences.edit().putLong("last_attempt", value).apply()
        }

    override var lastSuccessMillis: Long
        get() = preferences.getLong("last_success", 0L)
        set(value) {
            preferences.edit().putLong("last_success", value).apply()
        }

    override var dismissedVersionCode: Long
        get() = preferences.getLong("dismissed_version", 0L)
        set(value) {
            preferences.edit().putLong("dismissed_version", value).apply()
        }

    override var dismissedAtMillis: Long
        get() = preferences.getLong("dismissed_at", 0L)
        set(value) {
            preferences.edit().putLong("dismissed_at", value).apply()
        }

    /**
     * Null both when nothing is stored and when the stored JSON fails to parse.
     */
    override fun load(): DownloadMetadata? = decode("download", DownloadMetadata::class.java)

    override fun save(metadata: DownloadMetadata) {
        encode("download", metadata)
    }

    override fun clear() {
        preferences.edit().remove("download").apply()
    }

    /**
     * Parsed into a JSON tree first, so releaseNotes can be patched before Gson binds it; a
     * non-object root or any parse error yields null.
     */
    override fun loadValidatedManifest(): UpdateManifest? = runCatching {
        val raw = preferences.getString("validated_manifest", null) ?: return@runCatching null
        val root = JsonParser.parseString(raw).asJsonObject
        // Older stored manifests may lack a release notes array; default it to empty.
        if (root.get("releaseNotes")?.isJsonArray != true) {
            root.add("releaseNotes", JsonArray())
        }
        gson.fromJson(root, UpdateManifest::class.java)
    }.getOrNull()

    override fun saveValidatedManifest(manifest: UpdateManifest) {
        encode("validated_manifest", manifest)
    }

    override fun clearValidatedManifest() {
        preferences.edit().remove("validated_manifest").apply()
    }

    override fun loadPendingInstall(): PendingInstall? =
        decode("pending_install", PendingInstall::class.java)

    override fun savePendingInstall(pending: PendingInstall) {
        encode("pending_install", pending)
    }

    override fun clearPendingInstall() {
        preferences.edit().remove("pending_install").apply()
    }

    /**
     * Overwrites any earlier value under the key.
     */
    private fun encode(key: String, value: Any) {
        preferences.edit().putString(key, gson.toJson(value)).apply()
    }

    /**
     * runCatching covers both getString and fromJson, so a non-string value or malformed JSON
     * under the key returns null instead of throwing.
     */
    private fun <T> decode(key: String, type: Class<T>): T? = runCatching {
        preferences.getString(key, null)?.let { gson.fromJson(it, type) }
    }.getOrNull()
}
