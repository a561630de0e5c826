/*
 * Persists server-issued cache authorizations for each owner, asset and purpose as sealed JSON
 * records in the no-backup directory, and hands loading, saving and fetching to a
 * CacheAuthorizationController, exposing only authorize. Loading reads a record, Base64-decodes
 * its three fields, opens the authenticated span with the owner's authority key, and parses the
 * plaintext; any failure yields null. Saving seals the serialized authorization, writes it to a
 * pending file, syncs it, atomically renames it over the record and fsyncs the directory, all
 * under a process-wide lock. A null authority deletes the record instead.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.system.Os
import android.system.OsConstants
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.Base64
import org.json.JSONObject

internal class MediaCacheAuthorityStore(
    context: Context,
    identity: MovieBoxDeviceIdentity,
    currentOwner: () -> String,
    fetch: (String, String, String, String, Long, Int) -> MediaCacheAuthorization,
) {
    /**
     * If the directory can neither be created nor already exists, construction throws
     * IllegalStateException, so no store exists without a usable root.
     */
    private val root = File(context.noBackupFilesDir, "media-cache-authority-v1")
        .also { check(it.mkdirs() || it.isDirectory) }
    private val gson = Gson()
    /**
     * The boot count is read once and is -1 when the setting is absent;
     * MediaCacheAuthorization.allows rejects any stored bootCount below zero.
     */
    private val thisBoot =
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
    private val controller = CacheAuthorizationController(
        currentOwner = currentOwner,
        currentInstall = { identity.appInstallUid },
        elapsedMs = { SystemClock.elapsedRealtime() },
        bootCount = { thisBoot },
        load = { owner, asset, purpose ->
            runCatching {
                val file = file(owner, asset, purpose)
                // Empty files and files over 16384 bytes are treated as absent without being
                // parsed.
                if (file.length() !in 1..16384) return@runCatching null
                val json = JSONObject(file.readText())
                val span = EncryptedCacheSpan(
                    decode(json.getString("bytes")),
                    decode(json.getString("nonce")),
                    decode(json.getString("tag")),
                )
                val bytes = AuthenticatedCacheSpan.open(
                    span = span,
                    key = identity.cacheKey(owner, "authority"),
                    binding = CacheSpanBinding(owner, "$asset/$purpose", 0L, file.name),
                )
                try {
                    gson.fromJson(String(bytes, Charsets.UTF_8), MediaCacheAuthorization::class.java)
                } finally {
                    // The decrypted bytes are zeroed whether or not parsing succeeds.
                    bytes.fill(0)
                }
            }.getOrNull()
        },
        save = { owner, asset, purpose, authority ->
            synchronized(PERSISTENCE_LOCK) {
                val file = file(owner, asset, purpose)
                if (authority == null) {
                    // Revoking a record that does not exist does nothing, but a failed delete
                    // throws rather than leaving the authority in place.
                    if (file.exists() && !file.delete())
                        throw IOException("Cannot revoke private cache authority")
                } else {
                    val json = gson.toJson(authority).toByteArray(Charsets.UTF_8)
                    val span = try {
                        AuthenticatedCacheSpan.seal(
                            plaintext = json,
                            key = identity.cacheKey(owner, "authority"),
                            binding = CacheSpanBinding(owner, "$asset/$purpose", 0L, file.name),
                        )
                    } finally {
                        json.fill(0)
                    }
                    val record = JSONObject()
                        .put("bytes", encode(span.ciphertext))
                        .put("nonce", encode(span.nonce))
                        .put("tag", encode(span.tag))
                    // Each record has its own pending name, and the lock serializes writes to the
                    // same record.
                    val pending = File(root, "${file.name}.pending")
                    FileOutputStream(pending).use {
                        it.write(record.toString().toByteArray(Charsets.UTF_8))
                        // Syncing before the move makes the contents durable before the rename
                        // makes them visible.
                        it.fd.sync()
                    }
                    Files.move(
                        pending.toPath(), file.toPath(),
                        StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING
                    )
                }
                // Flush the directory entry so the rename or delete survives a crash.
                val directory = Os.open(root.path, OsConstants.O_RDONLY, 0)
                try {
                    Os.fsync(directory)
                } finally {
                    Os.close(directory)
                }
            }
        },
        fetch = fetch,
    )

    fun authorize(asset: String, purpose: String) = controller.authorize(asset, purpose)

    /**
     * The name is the 64-character hex SHA-256 of "owner/asset/purpose" plus ".json", so arbitrary
     * strings map to fixed-length names.
     */
    private fun file(owner: String, asset: String, purpose: String): File =
        File(
            root,
            MessageDigest.getInstance("SHA-256")
                .digest("$owner/$asset/$purpose".toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) } + ".json")

    private fun encode(bytes: ByteArray): String = Base64.getEncoder()
        .encodeToString(bytes)

    private fun decode(value: String): ByteArray {
        // Oversized input is rejected before decoding, and inside load the IOException becomes a
        // null result.
        if (value.length > 12000) throw IOException(
            "Invalid private cache authority"
        )
        return Base64.getDecoder()
            .decode(value)
    }

    companion object {
        /**
         * The lock lives in the companion, so it serializes saves across every store instance in
         * the process.
         */
        private val PERSISTENCE_LOCK = Any()
    }
}
