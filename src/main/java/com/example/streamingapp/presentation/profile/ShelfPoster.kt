package com.example.streamingapp.presentation.profile

/** Display model for a poster on a profile shelf; [progress] is optional. */
data class ShelfPoster(
    val id: String,
    val title: String,
    val url: String,
    val progress: Float?,
)
