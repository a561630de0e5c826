/*
 * Titled set of dimension groups, where groups may be null rather than empty.
 */
package com.example.streamingapp.data.remote

data class CinematicFingerprintDto(
    val title: String,
    val subtitle: String,
    val groups: List<CinematicFingerprintGroupDto>?
)
