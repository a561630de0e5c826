package com.example.streamingapp.domain.model

/** Represents the episode the user last watched within a series, with its saved playback position */
data class ResumeEpisode(
    val episodeId: String,
    val progressMs: Long = 0L,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
)
