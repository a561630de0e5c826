/*
 * Draws a download button's label for one quality option: a fixed prefix followed by that option's
 * quality text.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.MovieQuality

internal class QualityButtonContent(
    private val quality: MovieQuality,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("دانلود ${quality.quality}")
    }
}
