/*
 * Episode resume position in milliseconds, with optional season and episode numbers.
 */
package com.example.streamingapp.data.remote

data class ResumeEpisodeDto(
    val episodeId: String,
    val progressMs: Long,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
)
