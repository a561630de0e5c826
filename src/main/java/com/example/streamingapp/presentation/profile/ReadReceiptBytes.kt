/*
 * Copies a content URI into memory in buffer-sized chunks.
 */
package com.example.streamingapp.presentation.profile

import android.content.Context
import android.net.Uri

/** Reads a picked receipt, failing once it grows past 5 MB. */
private suspend fun readReceiptBytes(context: Context, uri: Uri): ByteArray {
    // 5 * 1024 * 1024 = 5,242,880 bytes.
    val maxBytes = 5 * 1024 * 1024
    return context.contentResolver.openInputStream(uri)!!.use { input ->
        val output = java.io.ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var read = input.read(buffer)
        while (read >= 0) {
            output.write(buffer, 0, read)
            // Checked after every chunk, so reading stops at most one buffer past the limit;
            // exceeding it throws IllegalArgumentException.
            require(output.size() <= maxBytes)
            read = input.read(buffer)
        }
        output.toByteArray()
    }
}
