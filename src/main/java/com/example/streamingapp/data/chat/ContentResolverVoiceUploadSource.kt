/*
 * Turns a voice recording in the app cache into an upload payload after checks on location, file
 * type, size and M4A header, and discard deletes the same resolved file.
 */
package com.example.streamingapp.data.chat

import android.content.Context

class ContentResolverVoiceUploadSource(private val context: Context) : VoiceUploadSource {
    override fun read(localUri: String): VoiceUpload {
        val cacheRoot = context.cacheDir
        val file = resolveVoiceCacheFile(cacheRoot, localUri)
            ?: throw IllegalArgumentException("Only in-app recordings can be sent as voice messages")
        if (!file.isFile || !file.name.endsWith(".m4a")) {
            throw IllegalArgumentException("Recorded voice message is unavailable")
        }
        // The allowed size is 1 to 15728640 bytes (15 MiB), so empty files fail. The cap also
        // bounds the readBytes call that follows.
        if (file.length() !in 1..(15 * 1024 * 1024).toLong()) {
            throw IllegalArgumentException("Recorded voice message size is invalid")
        }
        val bytes = file.readBytes()
        // M4A files carry the "ftyp" box marker at bytes 4..8
        if (bytes.size < 12 || !bytes.copyOfRange(4, 8).contentEquals("ftyp".toByteArray(Charsets.UTF_8))) {
            throw IllegalArgumentException("Recorded voice message is not an M4A file")
        }
        // The upload carries the bytes, the file name and the MP4 audio MIME type.
        return VoiceUpload(bytes, file.name, "audio/mp4")
    }

    fun discard(localUri: String) {
        // A URI that resolves to null deletes nothing.
        resolveVoiceCacheFile(context.cacheDir, localUri)?.delete()
    }
}
