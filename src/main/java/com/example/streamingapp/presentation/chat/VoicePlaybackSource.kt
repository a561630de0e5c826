/*
 * Where a voice message plays from, and whether loading it needs authorization.
 */
package com.example.streamingapp.presentation.chat

data class VoicePlaybackSource(val uri: String, val requiresAuthorization: Boolean)
