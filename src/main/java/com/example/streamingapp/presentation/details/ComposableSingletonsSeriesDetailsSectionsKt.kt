/*
 * Exposes the two series-section lambdas as stored values that forward the instances kept in the
 * holder objects, so all callers share one instance each.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$SeriesDetailsSectionsKt` {
    /**
     * The opt-in is needed because FlowRowScope belongs to the experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    internal val `lambda-1`: @Composable FlowRowScope.() -> Unit =
        EpisodeRatingLegendContent.badges

    internal val `lambda-2`: @Composable RowScope.() -> Unit =
        SeasonDownloadButtonContent.iconAndLabel
}
