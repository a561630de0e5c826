package com.example.streamingapp.data.chat

/**
 * Discards the local copy of a voice note when the upload source is
 * content-resolver backed.
 */
fun ChatRepositoryImpl.discardLocalVoice(localVoiceUri: String) {
    (voiceUploads as? ContentResolverVoiceUploadSource)?.discard(localVoiceUri)
}
