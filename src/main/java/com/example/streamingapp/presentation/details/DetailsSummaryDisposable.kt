/*
 * Runs when a disposable effect leaves composition and reports the attention tracker's next
 * engagement summary together with the movie's type.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.DisposableEffectResult
import com.example.streamingapp.domain.model.Movie

class DetailsSummaryDisposable(
    private val attention: DetailsAttentionTracker?,
    private val movie: Movie?,
    private val onDetailSummary: (DetailEngagementSnapshot, Any?) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Nothing is reported if the tracker or the movie is null, or if nextSummary returns null.
        if (attention != null && movie != null) {
            attention.nextSummary()?.let { snapshot ->
                onDetailSummary(snapshot, movie.type)
            }
        }
    }
}
