/*
 * Holds the animation settings for a performance tier, and navigationDurationScale defaults to
 * durationScale.
 */
package com.example.streamingapp.presentation.performance

data class MotionPolicy(
    val tier: PerformanceTier,
    val durationScale: Float,
    val blurEnabled: Boolean,
    val parallaxEnabled: Boolean,
    val parallaxIntensity: Float = 0f,
    val navigationDurationScale: Float = durationScale
) {
    /**
     * A durationScale of zero or below turns motion off.
     */
    val motionEnabled: Boolean get() = durationScale > 0f

    /** Decorative extras (such as the carousel's scale emphasis) run on the HIGH tier only. */
    val enableSecondaryAnimations: Boolean get() = motionEnabled && tier == PerformanceTier.HIGH
}
