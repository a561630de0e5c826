/*
 * Keeps Media3 cache spans sealed per account. Each span file is paired with a JSON descriptor in
 * the metadata directory, and reads are refused unless the current owner matches it. Writes and
 * legacy migration both build a journal under transactions: a header, the sealed fragments and a
 * "ready" marker are made durable first, then publish moves each fragment into the cache and the
 * journal is retired. migrateLegacySpans also replays journals left by a crash, so ensureMigrated
 * must run before pruneOrphanDescriptors. Reader and Writer are the DataSource and DataSink the
 * factories hand to Media3.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.net.Uri
import android.system.Os
import android.system.OsConstants
import androidx.media3.common.C
import androidx.media3.datasource.DataSink
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.cache.Cache
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import org.json.JSONObject

/**
 * currentOwner is queried again on every open, read, write and flush, so an account switch makes
 * an open reader or writer fail. checkpoint receives a label after each durable step and does
 * nothing by default.
 */
internal class AuthenticatedCacheStorage(
    context: Context,
    private val cache: Cache,
    private val currentOwner: () -> String,
    private val keyForOwner: (String) -> ByteArray,
    private val checkpoint: (String) -> Unit = {},
    storageNamespace: String = "authenticated-stream-cache-v1",
    private val destination: DownloadDirectoryStore? = null,
) {
    init {
        // The namespace becomes a directory name, so only 1 to 80 letters, digits, underscores or
        // hyphens are allowed, which keeps separators and dot segments out.
        require(storageNamespace.matches(Regex("[A-Za-z0-9_-]{1,80}"))) { "Invalid cache storage namespace" }
    }

    private val root = File(context.noBackupFilesDir, storageNamespace).also {
        check(it.mkdirs() || it.isDirectory)
    }
    // Holds one descriptor per span file, named by the SHA-256 hex of that file's canonical path.
    private val metadata = File(root, "metadata").also {
        check(it.mkdirs() || it.isDirectory)
    }
    // Each subdirectory is one journal named by a random UUID; a ".retired" suffix marks one being
    // deleted.
    private val transactions = File(root, "transactions").also {
        check(it.mkdirs() || it.isDirectory)
    }
    // Set only after a full pass succeeds, so a failed pass reruns on the next ensureMigrated call
    // and pruning stays blocked.
    private var initialized = false

    @Synchronized
    /**
     * Migrates unauthenticated legacy spans once before first use.
     *
     * Each span is copied in fixed-size chunks, sealed into a durable
     * transaction, enters Media3 through commitFile, and its legacy span is
     * removed. Spans whose key names no account are assigned to an
     * "unassigned_" owner derived from the key.
     */
    fun ensureMigrated() {
        if (initialized) return
        migrateLegacySpans()
        initialized = true
    }

    @Synchronized
    fun migrateLegacySpans() {
        // Journals are replayed before legacy spans are scanned: retired ones are finished off,
        // ready ones recovered, and any without "ready" deleted, since their fragments may be
        // incomplete.
        transactions.listFiles()?.filter(File::isDirectory)?.forEach { transaction ->
            if (transaction.name.endsWith(".retired")) deleteRetired(transaction)
            else if (File(transaction, "ready").isFile) recoverOrDeferDestination(transaction)
            else removeTransaction(transaction)
        }
        // Keys and spans are snapshotted because recovery removes legacy spans and adds new ones
        // during the loop.
        cache.keys.toList().forEach { key ->
            cache.getCachedSpans(key).toList().forEach cache@{ span ->
                val sourceSpan = span.file ?: return@cache
                // A span with a descriptor is already sealed, so a rerun after a partial migration
                // skips it.
                if (descriptor(sourceSpan).exists()) return@cache
                // A key without a valid account gets an owner of "unassigned_" plus the first 24
                // hex digits of its SHA-256, so the same key always maps to the same owner.
                val userId = ownerOf(key) ?: "unassigned_${digest(key).take(24)}"
                val transaction = newTransaction().also {
                    val header = JSONObject()
                        .put("key", key)
                        .put("owner", userId)
                    .put("position", span.position)
                    .put("length", span.length)
                        .put("legacyFile", sourceSpan.canonicalPath)
                    durableJson(File(it, "header"), header)
                }
                var fragment = 0
                var offset = span.position
                var remaining = span.length
                sourceSpan.inputStream().use { input ->
                    while (remaining > 0L) {
                        // Fragments are at most 64 KiB. A span at position 1000 with length 150000
                        // gives 65536, 65536 and 18928 bytes at offsets 1000, 66536 and 132072.
                        val plain = ByteArray(minOf(64L * 1024L, remaining).toInt())
                        var read = 0
                        // read may return fewer bytes than asked, so this loops until the chunk is
                        // full; end of file first means the file is shorter than the recorded
                        // length.
                        while (read < plain.size) {
                            val count = input.read(plain, read, plain.size - read)
                            if (count < 0) throw IOException("Incomplete legacy cache span")
                            read += count
                        }
                        stage(transaction, fragment++, userId, key, offset, plain)
                        offset += plain.size
                        remaining -= plain.size
                    }
                }
                // The marker is written only after every fragment is durable, and it alone decides
                // whether a restart replays or discards the journal.
                durableJson(File(transaction, "ready"), JSONObject().put("fragments", fragment))
                checkpoint("journal-ready")
                recoverOrDeferDestination(transaction)
            }
        }
    }

    private fun recoverOrDeferDestination(transaction: File) {
        try {
            recover(transaction)
        } catch (unavailable: DownloadStorageException) {
            // A storage error is swallowed only when the destination store reports an owner for
            // the key; otherwise it propagates and migration fails.
            val key = readJson(File(transaction, "header")).getString("key")
            if (destination?.owner(key) == null) throw unavailable
            // The destination store owns this key; the journal is kept for a later recovery.
        }
    }

    fun readFactory(): DataSource.Factory = DataSource.Factory { Reader() }
    fun sinkFactory(): DataSink.Factory = DataSink.Factory { Writer() }

    @Synchronized
    fun forgetRemovedSpan(file: File) {
        // A descriptor is dropped only once its span file is gone.
        if (!file.exists()) descriptor(file).delete()
    }

    @Synchronized
    fun pruneOrphanDescriptors() {
        check(initialized) { "Recover cache journals before pruning metadata" }
        // Descriptors whose "file" no longer exists are deleted, such as one left by a crash
        // between the descriptor and the commit. An unreadable descriptor is kept.
        metadata.listFiles()?.filter { it.isFile && it.extension == "json" }?.forEach { descriptor ->
            val fragment = runCatching { File(readJson(descriptor).getString("file")) }.getOrNull()
            if (fragment != null && !fragment.exists()) descriptor.delete()
        }
    }

    private fun stage(transaction: File, index: Int, userId: String, streamKey: String, offset: Long, plain: ByteArray) {
        // Staged fragments are bound to a placeholder id, because the real cache file name is
        // known only once publish calls startFile.
        val fileId = "stage_$index"
        val sealed = AuthenticatedCacheSpan.seal(
            plaintext = plain,
            key = keyForOwner(userId),
            binding = CacheSpanBinding(userId, streamKey, offset, fileId),
        )
        // Callers pass a fresh array, either a new chunk or a copy of the writer's buffer, so
        // wiping it touches no live data.
        plain.fill(0)
        // The ciphertext is made durable before its JSON, so an index.json never points at a
        // missing index.bin.
        durableBytes(File(transaction, "$index.bin"), sealed.ciphertext)
        durableJson(File(transaction, "$index.json"), JSONObject()
            .put("owner", userId)
            .put("key", streamKey)
            .put("position", offset)
            .put("length", sealed.ciphertext.size)
            .put("fileId", fileId)
            .put("nonce", sealed.nonce.encode())
            .put("tag", sealed.tag.encode()))
    }

    private fun recover(transaction: File) {
        val header = readJson(File(transaction, "header"))
        val key = header.getString("key")
        val start = header.getLong("position"); val length = header.getLong("length")
        val count = readJson(File(transaction, "ready")).getInt("fragments")
        // Empty journals, negative positions, non-positive lengths and ranges whose end would
        // overflow Long are rejected before the cache is touched.
        if (count <= 0 || start < 0 || length <= 0 || start > Long.MAX_VALUE - length) throw IOException("Invalid recovery journal")
        if (header.has("legacyFile")) {
            // Removing the legacy span frees its range for startReadWrite. On a replay where the
            // span is already gone, nothing matches.
            cache.getCachedSpans(key).firstOrNull { it.file?.canonicalPath == header.getString("legacyFile") }
                ?.let(cache::removeSpan)
        }
        repeat(count) { index ->
            val fragment = readJson(File(transaction, "$index.json"))
            val position = fragment.getLong("position"); val length = fragment.getInt("length").toLong()
            // A fragment counts as published only if a span with the same position and length has
            // a descriptor, so a replay redoes only the unfinished fragments.
            val cached = cache.getCachedSpans(key).firstOrNull { it.position == position && it.length == length }
            if (cached == null || !descriptor(checkNotNull(cached.file)).isFile) {
                val hole = cache.startReadWrite(key, position, length)
                // A span that comes back already cached means other data covers the range, so
                // recovery stops rather than overwrite it.
                if (hole.isCached) throw IOException("Unexpected overlapping cache recovery span")
                try { publish(transaction, index) } finally { cache.releaseHoleSpan(hole) }
            }
        }
        // The journal is removed only after every fragment is in place, so an earlier crash
        // replays it.
        removeTransaction(transaction)
    }

    @Synchronized
    private fun publish(transaction: File, index: Int) {
        val fragment = readJson(File(transaction, "$index.json"))
        val userId = fragment.getString("owner"); val streamKey = fragment.getString("key")
        val start = fragment.getLong("position"); val length = fragment.getInt("length")
        // A fragment must be 1 to 65536 bytes, and its .bin file must be exactly that size.
        val encrypted = File(transaction, "$index.bin"); if (length !in 1..64 * 1024 || encrypted.length() != length.toLong()) throw IOException("Invalid recovery fragment")
        val plain = AuthenticatedCacheSpan.open(
            span = EncryptedCacheSpan(encrypted.readBytes(), fragment.getString("nonce").decode(), fragment.getString("tag").decode()),
            key = keyForOwner(userId),
            binding = CacheSpanBinding(userId, streamKey, start, fragment.getString("fileId")),
        )
        val file = cache.startFile(streamKey, start, length.toLong())
        // The hash is taken before plain is wiped, for use when the payload goes to the
        // destination store.
        val plaintextDigest = plain.digest()
        val sealed = try {
            // Resealing binds the ciphertext to the real cache file name, which Reader passes in
            // its binding.
            AuthenticatedCacheSpan.seal(plain, keyForOwner(userId), CacheSpanBinding(userId, streamKey, start, file.name))
        } finally { plain.fill(0) }
        // When the destination store returns a payload reference, the descriptor records it with
        // the plaintext hash, and the cache file only reserves the length.
        val externalPayload = destination?.writeCipher(streamKey, sealed.ciphertext)
        val metadataFile = descriptor(file)
        val descriptor = JSONObject()
            .put("owner", userId)
            .put("key", streamKey)
            .put("position", start)
            .put("length", length)
            .put("file", file.canonicalPath)
            .put("nonce", sealed.nonce.encode())
            .put("tag", sealed.tag.encode())
        if (externalPayload != null) descriptor.put("externalPayload", externalPayload).put("plaintextSha256", plaintextDigest)
        // The descriptor is made durable before the span file, so every committed file has one.
        // The reverse case, a descriptor with no file, is what pruneOrphanDescriptors removes.
        durableJson(metadataFile, descriptor)
        checkpoint("cache-descriptor-durable")
        if (externalPayload == null) {
            durableBytes(file, sealed.ciphertext)
        } else {
            // The ciphertext lives in the download directory; the cache file only reserves its length.
            RandomAccessFile(file, "rw").use { it.setLength(length.toLong()); it.fd.sync() }
            checkNotNull(file.parentFile).syncDirectory()
        }
        checkpoint("cache-file-durable")
        // Media3's index learns of the file only after both descriptor and data are durable.
        cache.commitFile(file, length.toLong())
        checkpoint("cache-index-committed")
    }

    private fun newTransaction() = File(transactions, UUID.randomUUID().toString()).also {
        check(it.mkdir())
        // The fsync makes the new journal directory's entry durable before files are written into
        // it.
        transactions.syncDirectory()
    }

    // The path is canonicalized, so one file reached through different paths maps to one
    // descriptor.
    private fun descriptor(file: File) = File(metadata, "${digest(file.canonicalPath)}.json")
    // Returns null when the key doesn't parse, has no account parameter, or the value isn't 1 to
    // 128 letters, digits, underscores or hyphens.
    private fun ownerOf(key: String): String? = runCatching { Uri.parse(key).getQueryParameter("account") }
        .getOrNull()?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{1,128}")) }
    private fun readJson(file: File): JSONObject {
        val length = file.length()
        // An empty file or one over 32768 bytes is rejected before parsing.
        if (length !in 1..32 * 1024) throw IOException("Invalid cache metadata")
        return JSONObject(file.readText(Charsets.UTF_8))
    }     private fun durableJson(file: File, value: JSONObject) = durableBytes(file, value.toString().toByteArray(Charsets.UTF_8))
    private fun durableBytes(file: File, bytes: ByteArray) {
        // Bytes go to a ".pending" sibling, are fsynced, then atomically renamed over the target
        // before the directory is fsynced. After a crash, the target holds either its whole old
        // content or its whole new content.
        val staged = File(file.parentFile, "${file.name}.pending")
        FileOutputStream(staged).use { it.write(bytes); it.fd.sync() }
        Files.move(staged.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        checkNotNull(file.parentFile).syncDirectory()
    }
    private fun File.syncDirectory() {
        // The directory is opened read-only only to fsync it, which persists renames and new
        // entries; it is closed even if fsync throws.
        val descriptor = Os.open(path, OsConstants.O_RDONLY, 0)
        try { Os.fsync(descriptor) } finally { Os.close(descriptor) }
    }     private fun removeTransaction(transaction: File) {
        check(transaction.canonicalFile.parentFile == transactions.canonicalFile)
        val retired = File(transactions, "${transaction.name}.retired")
        // This rename is the commit point: after it, a restart deletes the journal instead of
        // replaying it.
        Files.move(transaction.toPath(), retired.toPath(), StandardCopyOption.ATOMIC_MOVE)
        transactions.syncDirectory()
        checkpoint("journal-retired")
        deleteRetired(retired)
    }

    private fun deleteRetired(transaction: File) {
        check(transaction.canonicalFile.parentFile == transactions.canonicalFile && transaction.name.endsWith(".retired"))
        // If the delete is partial, the ".retired" directory stays behind for the next migration
        // pass to finish.
        if (!transaction.deleteRecursively()) throw IOException("Could not retire completed cache journal")
        transactions.syncDirectory()
    }
    private fun digest(value: String) = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    private fun ByteArray.digest() = MessageDigest.getInstance("SHA-256").digest(this).joinToString("") { "%02x".format(it) }
    private fun ByteArray.encode() = Base64.getEncoder().encodeToString(this)
    private fun String.decode(): ByteArray {
        // Strings over 64 characters are refused before decoding, which bounds the nonce and tag
        // read from metadata.
        if (length > 64) throw IOException("Invalid cache authentication metadata")
        return Base64.getDecoder().decode(this)
    }

    private inner class Reader : DataSource {
        private var bytes: ByteArray? = null; private var position = 0; private var end = 0
        private var owner: String? = null; private var currentUri: Uri? = null

        override fun addTransferListener(transferListener: TransferListener) = Unit
        override fun open(dataSpec: DataSpec): Long {
            // The previous fragment is wiped first, so a failed open never leaves old plaintext
            // readable.
            close()
            return try {
                if (dataSpec.uri.scheme != "file") throw IOException("Invalid cache file")
                val file = File(dataSpec.uri.path ?: throw IOException("Missing cache file")).canonicalFile
                val descriptor = readJson(descriptor(file))
                val userId = currentOwner(); val streamKey = dataSpec.key ?: throw IOException("Missing cache identity")
                // The descriptor must match the current owner, the DataSpec key, this exact file
                // and uriPositionOffset.
                if (descriptor.getString("owner") != userId || descriptor.getString("key") != streamKey ||
                    descriptor.getString("file") != file.canonicalPath || descriptor.getLong("position") != dataSpec.uriPositionOffset
                ) throw IOException("Cache ownership mismatch")
                val fragmentLength = descriptor.getInt("length")
                if (fragmentLength !in 1..64 * 1024 || file.length() != fragmentLength.toLong() ||
                    dataSpec.position !in 0..fragmentLength) throw IOException("Invalid cache fragment")
                val externalPayload = descriptor.optJSONObject("externalPayload")
                // An external plaintext is accepted only if its SHA-256 matches the recorded one.
                // If the store returns none, the sealed copy is read and decrypted instead.
                val plain = externalPayload?.let {
                    destination?.readPlain(streamKey, descriptor.getLong("position"), fragmentLength)
                        ?.also {
                            if (it.digest() != descriptor.getString("plaintextSha256")) throw IOException("Completed file changed")
                        }
                } ?: let {
                    val ciphertext = if (externalPayload != null) {
                        destination?.readCipher(externalPayload) ?: throw IOException("Download directory unavailable")
                    } else file.readBytes()
                    val sealed = EncryptedCacheSpan(
                        ciphertext,
                        descriptor.getString("nonce").decode(), descriptor.getString("tag").decode(),
                    )
                    AuthenticatedCacheSpan.open(sealed, keyForOwner(userId),
                        CacheSpanBinding(userId, streamKey, descriptor.getLong("position"), file.name))
                }
                // Checked again after decryption, so an account switch during open fails instead
                // of handing over data.
                if (currentOwner() != userId) throw IOException("Cache account changed")
                position = dataSpec.position.toInt()
                // For a 1000-byte fragment at position 200, an unset length gives 800 and end
                // 1000; an explicit 900 fails the check below.
                val length = if (dataSpec.length == C.LENGTH_UNSET.toLong()) (fragmentLength - position).toLong()
                else dataSpec.length
                if (length < 0 || length > fragmentLength - position) throw IOException("Cache range exceeds fragment")
                end = position + length.toInt()
                bytes = plain; owner = userId; currentUri = dataSpec.uri
                length
            } catch (exception: Exception) {
                // Every failure, including JSON and authentication errors, is wrapped as
                // IOException after the state is wiped.
                close(); throw IOException("Protected cache authentication failed", exception)
            }
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            // Checked on every call, so reading stops as soon as the account changes mid-stream.
            if (owner == null || currentOwner() != owner) throw IOException("Cache account changed")
            if (length == 0) return 0
            if (position == end) return C.RESULT_END_OF_INPUT
            val count = minOf(length, end - position)
            checkNotNull(bytes).copyInto(buffer, offset, position, position + count)
            position += count; return count
        }

        override fun getUri(): Uri? = currentUri
        /**
         * The plaintext is zeroed before it is dropped.
         */
        override fun close() { bytes?.fill(0); bytes = null; owner = null; currentUri = null; position = 0; end = 0 }
    }

    private inner class Writer : DataSink {
        /**
         * Buffering stops at 64 KiB, so each fragment fits the 65536-byte limit that publish and
         * Reader enforce.
         */
        private val buffer = ByteArray(64 * 1024); private var count = 0
        private var owner: String? = null; private var key: String? = null; private var position = 0L

        override fun open(dataSpec: DataSpec) {
            check(key == null); val streamKey = dataSpec.key ?: throw IOException("Missing cache identity"); val userId = currentOwner()
            // Only keys whose account equals the current owner are writable; a key without an
            // account yields null and is refused.
            if (ownerOf(streamKey) != userId) throw IOException("Cache ownership mismatch")
            owner = userId; key = streamKey; position = dataSpec.position
        }

        override fun write(bytes: ByteArray, offset: Int, length: Int) {
            if (owner != currentOwner() || key == null) throw IOException("Cache account changed")
            var copied = 0
            while (copied < length) {
                // Writing 70000 bytes into an empty buffer flushes 65536 as one fragment and keeps
                // 4464 buffered.
                val next = minOf(length - copied, buffer.size - count)
                bytes.copyInto(buffer, count, offset + copied, offset + copied + next)
                count += next
                copied += next
                if (count == buffer.size) flush()
            }
        }

        private fun flush() {
            if (count == 0) return
            if (owner != currentOwner()) throw IOException("Cache account changed")
            // Each flush is its own journal, so a crash inside publish is finished by the next
            // migration pass.
            synchronized(this@AuthenticatedCacheStorage) { newTransaction().also { transaction ->
                val header = JSONObject()
                    .put("key", key)
                    .put("owner", owner)
                    .put("position", position)
                    .put("length", count)
                durableJson(File(transaction, "header"), header)
                stage(transaction, 0, checkNotNull(owner), checkNotNull(key), position, buffer.copyOf(count))
                durableJson(File(transaction, "ready"), JSONObject().put("fragments", 1))
                checkpoint("journal-ready")
                publish(transaction, 0)
                removeTransaction(transaction)
                // The position advances only after a successful publish, so the next fragment
                // starts right after the last committed byte.
                position += count
                buffer.fill(0); count = 0
            } }
        }

        override fun close() {
            if (key == null) return
            // The partial buffer is flushed, and state is wiped even if that flush throws.
            try { flush() } finally { owner = null; key = null; buffer.fill(0); count = 0 }
        }
    }
}
