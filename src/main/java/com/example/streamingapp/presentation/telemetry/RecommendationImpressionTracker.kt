/*
 * Decides when a presentation has stayed visible long enough to count as an impression. It reports
 * true exactly once per presentation for each tracker instance.
 */
package com.example.streamingapp.presentation.telemetry

class RecommendationImpressionTracker(
    private val minimumVisibleFraction: Float = 0.5f,
    private val qualificationDurationMs: Long = 3000L
) {
    /**
     * Holds the start time of each presentation's current unbroken visible streak.
     */
    private val visibleSinceMs = mutableMapOf<RecommendationPresentation, Long>()
    /**
     * Entries are never removed, so a presentation can qualify only once.
     */
    private val emitted = mutableSetOf<RecommendationPresentation>()

    fun observe(
        presentation: RecommendationPresentation,
        visibleFraction: Float,
        nowMs: Long
    ): Boolean {
        if (presentation in emitted) return false
        // A NaN or infinite fraction, or one below the threshold, breaks the streak.
        if (visibleFraction.isNaN() || visibleFraction.isInfinite() || visibleFraction < minimumVisibleFraction) {
            visibleSinceMs.remove(presentation)
            return false
        }
        val visibleSince = visibleSinceMs[presentation]
        // A missing start, or a clock that runs backwards, restarts the streak at now.
        if (visibleSince == null || nowMs < visibleSince) {
            visibleSinceMs[presentation] = nowMs
            return false
        }
        // With the defaults and a start of 1000, time 3999 gives false and time 4000 gives true.
        if (nowMs - visibleSince < qualificationDurationMs) return false

        visibleSinceMs.remove(presentation)
        emitted += presentation
        return true
    }
}
