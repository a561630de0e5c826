/*
 * Groups fingerprint dimensions under one key and label; equality compares the whole list.
 */
package com.example.streamingapp.domain.model

data class CinematicFingerprintGroup(
    val key: String,
    val label: String,
    val dimensions: List<CinematicFingerprintDimension>
)
