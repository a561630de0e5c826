/*
 * Draws one banner of a lazy carousel, scaled, faded and shifted according to how far its index is
 * from the centred index held in the shared currentIndex State. Reading that State during
 * composition means every visible item recomposes when the centre moves. MotionPolicy decides
 * whether the three values animate with a tween or snap at once, and whether parallax shift
 * applies.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

import com.example.streamingapp.presentation.performance.MotionPolicy

import kotlin.math.abs

private class FeaturedBannerCarouselItemContent(
    private val items: List<FeaturedBannerItem>,
    private val motion: MotionPolicy,
    private val cardWidth: Dp,
    private val cardHeight: Dp,
    private val titleStyle: TextStyle,
    private val descriptionStyle: TextStyle,
    private val badgeStyle: TextStyle,
    private val textPadding: Dp,
    private val textSpacing: Dp,
    private val descriptionMaxLines: Int,
    private val onOpenDetails: (FeaturedBannerItem) -> Unit,
    private val currentIndex: State<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or the list lookup throws.
        val item = items[index]
        // Distance from the centred banner, capped at 3 steps
        val distance = abs(index - currentIndex.value).coerceAtMost(3)
        // Distance 1 gives 0.94, 2 gives 0.92 and 3 gives 0.90, so with the cap at 3 the 0.88
        // floor is never reached.
        val targetScale = if (distance == 0) 1f else (0.94f - ((distance - 1) * 0.02f)).coerceAtLeast(0.88f)
        // Distance 1 gives 0.72, 2 gives 0.64 and 3 gives 0.56, just above the 0.55 floor.
        val targetAlpha = if (distance == 0) 1f else (0.72f - ((distance - 1) * 0.08f)).coerceAtLeast(0.55f)
        val motionSpec: AnimationSpec<Float> = when {
            // Duration scales the 240 ms base and truncates, e.g. durationScale 0.5 gives 120 ms.
            motion.motionEnabled -> tween<Float>(durationMillis = (240 * motion.durationScale).toInt())
            else -> snap()
        }
        val animatedScale by animateFloatAsState(
            targetValue = targetScale,
            animationSpec = motionSpec,
            label = "banner_scale",
        )
        val animatedAlpha by animateFloatAsState(
            targetValue = targetAlpha,
            animationSpec = motionSpec,
            label = "banner_alpha",
        )
        // Shift is always rightward whichever side the banner is on, e.g. distance 2 with
        // intensity 1 gives 16 px; it still snaps when motion is disabled.
        val animatedTranslation by animateFloatAsState(
            targetValue = if (motion.parallaxEnabled) distance * 8f * motion.parallaxIntensity else 0f,
            animationSpec = motionSpec,
            label = "banner_parallax",
        )
        FeaturedBannerCard(
            item = item,
            width = cardWidth,
            height = cardHeight,
            titleStyle = titleStyle,
            descriptionStyle = descriptionStyle,
            badgeStyle = badgeStyle,
            textPadding = textPadding,
            textSpacing = textSpacing,
            descriptionMaxLines = descriptionMaxLines,
            onClick = { onOpenDetails(item) },
            modifier = Modifier.graphicsLayer {
                scaleX = animatedScale
                scaleY = animatedScale
                alpha = animatedAlpha
                translationX = animatedTranslation
            },
        )
    }
}
