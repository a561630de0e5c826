package com.example.streamingapp.presentation.chat

data class VoiceRecordingResult(
    val localReference: String,
    val durationMs: Long,
)
