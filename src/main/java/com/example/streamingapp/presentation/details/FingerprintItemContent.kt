/*
 * Renders a details list item showing the cinematic fingerprint passed in at construction, always
 * in percentage mode, through CinematicFingerprintSection.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.CinematicFingerprint

internal class FingerprintItemContent(private val fingerprint: CinematicFingerprint) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CinematicFingerprintSection(fingerprint, FingerprintSectionMode.PERCENTAGES)
    }
}
