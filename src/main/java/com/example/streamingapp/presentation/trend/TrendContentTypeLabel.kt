/*
 * Maps each TrendContentType to its localized label; the when has no else branch, so a new content
 * type will not compile until it gets a label here.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendContentType

internal val TrendContentTypeLabel: @Composable (TrendContentType) -> String = { contentType ->
    val labelRes = when (contentType) {
        TrendContentType.ALL -> R.string.trend_all
        TrendContentType.MOVIE -> R.string.trend_movies
        TrendContentType.SERIES -> R.string.trend_series
    }
    stringResource(labelRes)
}
