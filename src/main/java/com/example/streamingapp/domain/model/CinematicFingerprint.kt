/*
 * Pairs a title and subtitle with an ordered list of CinematicFingerprintGroup entries.
 */
package com.example.streamingapp.domain.model

data class CinematicFingerprint(
    val title: String,
    val subtitle: String,
    val groups: List<CinematicFingerprintGroup>
)
