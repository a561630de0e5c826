/*
 * Animates navigation icons on selection. floatingIconTarget maps the selected flag to a target
 * scale and lift. floatingIconMotion reads the motion policy from the composition local, animates
 * toward those targets and applies the results through a graphics layer. A navigation duration
 * scale of zero or less makes both values jump straight to their targets.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.navigation.navigationDuration
import com.example.streamingapp.presentation.navigation.navigationEasing
import com.example.streamingapp.presentation.performance.LocalMotionPolicy

/**
 * Selected icons grow by 10% and rise 2 dp, because negative y moves upward in Compose.
 */
internal fun floatingIconTarget(selected: Boolean): FloatingIconTarget {
    return FloatingIconTarget(
        scale = if (selected) 1.10f else 1f,
        liftDp = if (selected) -2f else 0f,
    )
}

@Composable
internal fun Modifier.floatingIconMotion(selected: Boolean): Modifier {
    val motion = LocalMotionPolicy.current

    // Calculate target values based on selection state
    val targetValues = floatingIconTarget(selected)

    // Animation specs that respect the motion policy
    val spec = navigationDuration(motion.navigationDurationScale)
    // The check is separate from the computed duration, so snap is used whenever the scale is not
    // positive.
    val useAnimation = motion.navigationDurationScale > 0f
    val scaleAnimationSpec: AnimationSpec<Float> =
        if (useAnimation) tween(spec, easing = navigationEasing) else snap()
    val translationAnimationSpec: AnimationSpec<Dp> =
        if (useAnimation) tween(spec, easing = navigationEasing) else snap()

    // Animate the scale and vertical translation
    val animatedScale by animateFloatAsState(
        targetValue = targetValues.scale,
        animationSpec = scaleAnimationSpec,
        label = "floating-icon-scale",
    )
    val animatedLift by animateDpAsState(
        targetValue = targetValues.liftDp.dp,
        animationSpec = translationAnimationSpec,
        label = "floating-icon-lift",
    )

    // Apply the animated transforms using graphicsLayer
    val density = LocalDensity.current
    return graphicsLayer {
        scaleX = animatedScale
        scaleY = animatedScale
        // translationY takes pixels, so the dp lift is converted with the current density, e.g. -2
        // dp at density 2 gives -4 px.
        translationY = with(density) { animatedLift.toPx() }
    }
}
