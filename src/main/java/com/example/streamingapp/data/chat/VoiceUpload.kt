/*
 * Bundles raw voice bytes with their file name and media type.
 */
package com.example.streamingapp.data.chat

data class VoiceUpload(
    val bytes: ByteArray,
    val fileName: String,
    val mediaType: String,
)
