/*
 * Holds every argument for one SectionRow call and replays that call when it is invoked as a
 * composable function taking a Composer and an Int. The stored values are fixed at construction.
 * Every invocation therefore passes the same section, callbacks, flags and modifier. Only the
 * composer and the changed value supplied at invocation differ between calls.
 */
package com.example.streamingapp.presentation.components

import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker

internal class SectionRowExternalLambda(
    private val section: HomeSection,
    private val onMovieClick: (RecommendationItem) -> Unit,
    private val onPlay: (RecommendationItem) -> Unit,
    private val onLike: (RecommendationItem) -> Unit,
    private val onFocus: (com.example.streamingapp.designsystem.focus.TvFocusVisualState, Int) -> Unit,
    private val onMoreLikeThis: (RecommendationItem) -> Unit,
    private val surface: String,
    private val tracker: RecommendationImpressionTracker?,
    private val onImpression: (RecommendationItem, String, String) -> Unit,
    private val onOpenSection: ((HomeSection) -> Unit)?,
    private val onLoadMore: (() -> Unit)?,
    private val loadingMore: Boolean,
    private val canLoadMore: Boolean,
    private val enabled: Boolean,
    private val modifier: androidx.compose.ui.Modifier,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$changed2`: Int,
) : Function2<androidx.compose.runtime.Composer?, Int, Unit> {
    override fun invoke(composer: androidx.compose.runtime.Composer?, changed: Int) {
        // The call is positional, so the stored values must stay in the same order as SectionRow's
        // parameters. The caller's composer and changed value always go last.
        return SectionRow(
            section,
            onMovieClick,
            onPlay,
            onLike,
            onFocus,
            onMoreLikeThis,
            surface,
            tracker,
            onImpression,
            onOpenSection,
            onLoadMore,
            loadingMore,
            canLoadMore,
            enabled,
            modifier,
            `$changed`,
            `$changed1`,
            `$changed2`,
            composer,
            changed,
        )
    }
}
