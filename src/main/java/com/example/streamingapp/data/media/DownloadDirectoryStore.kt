/*
 * Keeps one per-account download folder and, for each job id and resource key, a set of records in
 * a single SharedPreferences file. Chunks are appended to a hidden ".part" document in the job's
 * folder, and each append returns a JSON record that readCipher later uses to read the chunk back.
 * Manifests are AES-GCM encrypted into noBackupFilesDir, and readPlain serves byte ranges either
 * from them or from the final document. The expected order of calls is select, then register, then
 * writeCipher, then commitFinals, and remove deletes everything a job produced. Per-key
 * preferences are named by the key's SHA-256 digest, and mutations share one process-wide lock.
 */
package com.example.streamingapp.data.media

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.AtomicFile
import com.example.streamingapp.data.auth.AuthStore
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Keeps the user's chosen SAF download directory per account and maps download
 * jobs and resource keys to the documents written beneath it.
 */
internal class DownloadDirectoryStore(private val context: Context) {
    /**
     * Preference names used here are selected_<scope>, tree_<id> and pending_<id>, plus owner_,
     * key_, part_, final_ and blocked_ followed by a key digest.
     */
    private val prefs = context.getSharedPreferences("download_directory_v1", Context.MODE_PRIVATE)
    private val resolver: ContentResolver get() = context.contentResolver
    /**
     * This is recomputed on every access, so switching accounts reads and writes a different
     * selection entry.
     */
    private val selectionKey: String
        get() = "selected_${streamAccountScope(AuthStore(context).identityKey())}"

    fun selected(): Uri? = prefs.getString(selectionKey, null)?.let(Uri::parse)

    /**
     * For tree id "primary:Movies/App" the result is the internal-storage label, then "Movies ›
     * App". An id with no colon gives a blank path, which the filter drops, leaving only the
     * volume label.
     */
    fun label(): String {
        val uri = selected() ?: return ""
        val id = DocumentsContract.getTreeDocumentId(uri)
        val volume = when (id.substringBefore(':')) {
            "primary" -> "حافظهٔ داخلی"
            "home" -> "اسناد"
            else -> "کارت حافظه"
        }
        val path = id.substringAfter(':', "").replace("/", " › ")
        return listOf(volume, path).filter(String::isNotBlank).joinToString(" › ")
    }

    /**
     * Both read and write must be held as persisted grants on exactly this tree URI.
     */
    fun hasPermission(tree: Uri): Boolean =
        resolver.persistedUriPermissions.any { it.uri == tree && it.isReadPermission && it.isWritePermission }

    /**
     * The grant is taken first so the probe can be created. The probe is always deleted, even if
     * fsync fails. The preference is committed only after the probe and the space query succeed,
     * so any throw leaves the previous selection in place.
     */
    fun select(tree: Uri) {
        require(tree.authority == "com.android.externalstorage.documents") {
            "لطفاً پوشه‌ای در حافظهٔ گوشی یا کارت حافظه انتخاب کنید."
        }
        resolver.takePersistableUriPermission(
            tree,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        // Probe that the tree is actually writable before remembering it.
        val probe = create(tree, "application/octet-stream", ".absolute-cinema-access-check")
        try {
            resolver.openFileDescriptor(probe, "rw")!!.use { Os.fsync(it.fileDescriptor) }
        } finally {
            DocumentsContract.deleteDocument(resolver, probe)
        }
        check(availableBytes(tree) != null) { "بررسی فضای این پوشه ممکن نیست؛ مسیر دیگری انتخاب کنید." }
        check(prefs.edit().putString(selectionKey, tree.toString()).commit())
    }

    /**
     * The volume id is the prefix of the tree's document id before ':'. It matches the primary
     * volume or a volume UUID, ignoring case. StatFs on the volume directory is used when
     * available, otherwise the provider's roots column. Any exception, or no matching root, gives
     * null.
     */
    fun availableBytes(tree: Uri): Long? = runCatching {
        val volumeId = DocumentsContract.getTreeDocumentId(tree).substringBefore(':')
        val volume = context.getSystemService(StorageManager::class.java)!!
            .storageVolumes
            .firstOrNull { if (volumeId == "primary") it.isPrimary else it.uuid.equals(volumeId, ignoreCase = true) }
        if (Build.VERSION.SDK_INT >= 30) {
            val direct = volume?.directory
            if (direct != null) return@runCatching StatFs(direct.path).availableBytes
        }
        val authority = requireNotNull(tree.authority)
        resolver.query(
            DocumentsContract.buildRootsUri(authority),
            arrayOf(DocumentsContract.Root.COLUMN_DOCUMENT_ID, DocumentsContract.Root.COLUMN_AVAILABLE_BYTES),
            null, null, null
        )?.use { roots ->
            while (roots.moveToNext()) {
                if (roots.getString(0).substringBefore(':').equals(volumeId, ignoreCase = true) && !roots.isNull(1)) {
                    return@runCatching roots.getLong(1)
                }
            }
        }
        null
    }.getOrNull()

    /**
     * A missing selection yields no permission check and no space figure. The rules for choosing
     * the problem live in downloadStorageProblem.
     */
    fun problem(bytes: Long = 0L): DownloadStorageProblem? {
        val tree = selected()
        return downloadStorageProblem(tree != null, tree?.let(::hasPermission) == true, tree?.let(::availableBytes), bytes)
    }

    /**
     * The new document goes directly under the tree's root document. A null result from the
     * provider becomes an IOException.
     */
    internal fun create(parentTree: Uri, mime: String, name: String): Uri {
        val parentDocument = DocumentsContract.buildDocumentUriUsingTree(parentTree, DocumentsContract.getTreeDocumentId(parentTree))
        return DocumentsContract.createDocument(resolver, parentDocument, mime, name)
            ?: throw IOException("Could not create destination document")
    }

    internal fun tree(id: String): Uri? = prefs.getString("tree_$id", null)?.let(Uri::parse)

    /**
     * A job is bound to the folder selected at its first registration and keeps it afterwards, so
     * later calls to select do not move it. Each key then records its owner and its raw text,
     * which resourceKeys needs because only digests appear in preference names.
     */
    internal fun register(id: String, keys: Set<String>) {
        synchronized(lock) {
            if (tree(id) == null) {
                val selected = selected() ?: throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_REQUIRED)
                check(prefs.edit().putString("tree_$id", selected.toString()).commit())
            }
            val edit = prefs.edit()
            keys.forEach { edit.putString("owner_${digest(it)}", id).putString("key_${digest(it)}", it) }
            check(edit.commit())
        }
    }

    internal fun registered(id: String) = tree(id) != null
    /**
     * Scans every preference for owner_ entries equal to id, then looks up key_ under the same
     * digest.
     */
    internal fun resourceKeys(id: String): Set<String> = prefs.all
        .filter { it.key.startsWith("owner_") && it.value == id }
        .mapNotNull { prefs.getString("key_${it.key.removePrefix("owner_")}", null) }
        .toSet()

    /**
     * A null problem clears the block, and a non-null one stores its enum name for writeCipher to
     * rethrow.
     */
    internal fun blockWrite(key: String, problem: DownloadStorageProblem?) {
        val edit = prefs.edit()
        val digest = digest(key)
        if (problem == null) edit.remove("blocked_$digest") else edit.putString("blocked_$digest", problem.name)
        check(edit.commit())
    }

    internal fun canWrite(key: String) = owner(key) != null && !prefs.contains("blocked_${digest(key)}")
    internal fun owner(key: String) = prefs.getString("owner_${digest(key)}", null)
    internal fun finalUri(key: String) = prefs.getString("final_${digest(key)}", null)?.let(Uri::parse)

    /**
     * Dropping the pending set and recording final URIs happen in one commit, so both are applied
     * together.
     */
    internal fun commitFinals(id: String, finals: Map<String, Uri>) {
        val edit = prefs.edit().remove("pending_$id")
        finals.forEach { (key, uri) -> edit.putString("final_${digest(key)}", uri.toString()) }
        check(edit.commit())
    }

    /**
     * Returns null for an unregistered key. An unknown free-space figure counts as zero and fails
     * the reserve check. For example, a 1 MiB chunk needs at least 17 MiB free. The part URI is
     * saved before the first write, so later calls append to the same document.
     */
    internal fun writeCipher(key: String, bytes: ByteArray): JSONObject? = try {
        synchronized(lock) {
            prefs.getString("blocked_${digest(key)}", null)?.let {
                throw DownloadStorageException(DownloadStorageProblem.valueOf(it))
            }
            val owner = owner(key) ?: return null
            val tree = tree(owner) ?: throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
            if (!hasPermission(tree)) throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
            val available = availableBytes(tree)
            // Keep a 16 MiB reserve on the destination volume.
            if ((available ?: 0L) < bytes.size + 16L * 1024 * 1024) {
                throw DownloadStorageException(DownloadStorageProblem.INSUFFICIENT_SPACE)
            }
            val partPrefKey = "part_${digest(key)}"
            val part = prefs.getString(partPrefKey, null)?.let(Uri::parse)
                ?: create(tree, "application/octet-stream", ".absolute-cinema-$owner-${digest(key).take(12)}.part")
                    .also { check(prefs.edit().putString(partPrefKey, it.toString()).commit()) }
            // The offset is the file end before writing. The loop repeats because Os.write may
            // write fewer bytes than asked, and fsync runs before the record is returned.
            resolver.openFileDescriptor(part, "rw")!!.use { descriptor ->
                val offset = Os.lseek(descriptor.fileDescriptor, 0L, OsConstants.SEEK_END)
                var written = 0
                while (written < bytes.size) written += Os.write(descriptor.fileDescriptor, bytes, written, bytes.size - written)
                Os.fsync(descriptor.fileDescriptor)
                JSONObject().put("uri", part.toString()).put("offset", offset).put("length", bytes.size)
            }
        }
    } catch (exception: ErrnoException) {
        // Only ENOSPC maps to insufficient space, and every other errno is reported as an
        // unavailable folder.
        val problem = if (exception.errno == OsConstants.ENOSPC) DownloadStorageProblem.INSUFFICIENT_SPACE
            else DownloadStorageProblem.DIRECTORY_UNAVAILABLE
        throw DownloadStorageException(problem)
    } catch (_: SecurityException) {
        throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
    } catch (_: FileNotFoundException) {
        throw DownloadStorageException(DownloadStorageProblem.DIRECTORY_UNAVAILABLE)
    }

    /**
     * The record's length must fit readRange's limit of 64 KiB.
     */
    internal fun readCipher(record: JSONObject): ByteArray =
        readRange(Uri.parse(record.getString("uri")), record.getLong("offset"), record.getInt("length"))

    /**
     * The resource key is the AAD, so a file decrypts only under the key it was written for. The
     * file stores the cipher's generated IV followed by the ciphertext with its tag. AtomicFile
     * keeps a half-written file from replacing the old one, and failWrite discards the attempt.
     */
    internal fun preserveManifest(key: String, bytes: ByteArray) {
        require(bytes.size <= 4 * 1024 * 1024)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, manifestKey(key))
            updateAAD(key.toByteArray(Charsets.UTF_8))
        }
        val encrypted = cipher.doFinal(bytes)
        val output = AtomicFile(manifestFile(key))
        val stream = output.startWrite()
        try {
            stream.write(cipher.iv)
            stream.write(encrypted)
            output.finishWrite(stream)
        } catch (exception: Exception) {
            output.failWrite(stream)
            throw exception
        }
    }

    /**
     * The file is named by the key digest, and the directory is created on demand.
     */
    private fun manifestFile(key: String) =
        File(File(context.noBackupFilesDir, "download-manifests").apply { mkdirs() }, digest(key))

    /**
     * The key's "account" query parameter must equal the current account scope, so a manifest
     * cannot be decrypted while another account is active.
     */
    private fun manifestKey(key: String): SecretKey {
        val account = streamAccountScope(AuthStore(context).identityKey())
        require(Uri.parse(key).getQueryParameter("account") == account)
        val key = SecretKeySpec(MovieBoxDeviceIdentity(context).cacheKey(account), "AES")
        return key
    }

    /**
     * Returns null until a final URI exists. Without a staged manifest the range is read straight
     * from the final document.
     */
    internal fun readPlain(key: String, position: Long, length: Int): ByteArray? {
        val uri = finalUri(key) ?: return null
        val staged = manifestFile(key)
        if (!staged.isFile) return readRange(uri, position, length)
        // At least a 12-byte IV plus a 16-byte GCM tag.
        if (staged.length() !in 28L until 4L * 1024 * 1024 + 65) throw IOException("Invalid offline manifest")
        val encrypted = staged.readBytes()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.DECRYPT_MODE, manifestKey(key), GCMParameterSpec(128, encrypted.copyOfRange(0, 12)))
            updateAAD(key.toByteArray(Charsets.UTF_8))
        }
        val manifest = cipher.doFinal(encrypted, 12, encrypted.size - 12)
        return try {
            // Comparing against size minus length avoids overflow. With a 1000-byte manifest and
            // length 100, positions 0 to 900 are accepted.
            if (position < 0 || position > manifest.size - length) throw IOException("Invalid manifest range")
            manifest.copyOfRange(position.toInt(), position.toInt() + length)
        } finally {
            // The decrypted manifest is zeroed whether or not the range check passed.
            manifest.fill(0)
        }
    }

    /**
     * Reading loops until length bytes are read. An end of file before that throws instead of
     * returning a short array.
     */
    private fun readRange(uri: Uri, position: Long, length: Int): ByteArray {
        require(position >= 0 && length in 1..(64 * 1024))
        return resolver.openFileDescriptor(uri, "r")!!.use { descriptor ->
            Os.lseek(descriptor.fileDescriptor, position, OsConstants.SEEK_SET)
            val output = ByteArray(length)
            var read = 0
            while (read < length) {
                val count = Os.read(descriptor.fileDescriptor, output, read, length - read)
                if (count <= 0) throw IOException("Incomplete destination fragment")
                read += count
            }
            output
        }
    }

    /**
     * The document is deleted before its preference, under the shared lock.
     */
    internal fun removePart(key: String) {
        synchronized(lock) {
            val partPrefKey = "part_${digest(key)}"
            prefs.getString(partPrefKey, null)?.let {
                DocumentsContract.deleteDocument(resolver, Uri.parse(it))
            }
            check(prefs.edit().remove(partPrefKey).commit())
        }
    }

    internal fun pending(id: String) = prefs.getStringSet("pending_$id", emptySet()).orEmpty().map(Uri::parse).toSet()
    /**
     * This is a read-modify-write of the whole set. Callers that must not lose entries have to
     * serialize it themselves.
     */
    internal fun addPending(id: String, uri: Uri) = check(
        prefs.edit().putStringSet("pending_$id", pending(id).map(Uri::toString).toSet() + uri.toString()).commit()
    )
    internal fun clearPending(id: String) = check(prefs.edit().remove("pending_$id").commit())

    /**
     * Per-key document deletions are best effort and their failures are ignored. The tree binding
     * is removed last, so registered(id) stays true until cleanup finishes.
     */
    internal fun remove(id: String) {
        resourceKeys(id).forEach { key ->
            runCatching { removePart(key) }
            manifestFile(key).delete()
            finalUri(key)?.let { runCatching { DocumentsContract.deleteDocument(resolver, it) } }
            check(prefs.edit().remove("final_${digest(key)}").remove("owner_${digest(key)}").remove("key_${digest(key)}").remove("blocked_${digest(key)}").commit())
        }
        pending(id).reversed().forEach { runCatching { DocumentsContract.deleteDocument(resolver, it) } }
        clearPending(id)
        check(prefs.edit().remove("tree_$id").commit())
    }

    /**
     * Produces 64 lowercase hex characters.
     */
    internal fun digest(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        /**
         * The lock lives in the companion, so every instance in the process shares it.
         */
        private val lock = Any()
    }
}
