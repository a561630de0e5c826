/*
 * Gives a localized label for a TrendMode: GLOBAL_FILTER gets its own string, and every other
 * mode, including any added later, falls back to the scoped label.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendMode

internal val TrendModeLabel: @Composable (TrendMode) -> String = { mode ->
    val labelRes = if (mode == TrendMode.GLOBAL_FILTER) {
        R.string.trend_mode_global
    } else {
        R.string.trend_mode_scoped
    }
    stringResource(labelRes)
}
