/*
 * Implementations turn a local URI string into a VoiceUpload of bytes, file name and media type.
 */
package com.example.streamingapp.data.chat

interface VoiceUploadSource {
    fun read(localUri: String): VoiceUpload
}
