@file:JvmName("VoiceUploadSourceKt")

package com.example.streamingapp.data.chat

import java.io.File

internal fun resolveVoiceCacheFile(
    cacheDir: File,
    localUri: String,
): File? {
    if (!localUri.startsWith("voice://")) {
        return null
    }

    val name = localUri.removePrefix("voice://")
    // Names that are blank or contain a separator throw IllegalArgumentException, so the name
    // stays one path segment.
    require(name.isNotBlank() && !name.contains('/') && !name.contains('\\')) {
        "Invalid recorded voice message reference"
    }
    return File(File(cacheDir, "voice_messages"), name)
}
