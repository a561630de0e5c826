/*
 * Picks matching fade-and-slide transitions for the incoming and outgoing screen. Both enter and
 * exit ask transitionDirection, which gives null when motion is off, a route is missing or a route
 * is in instantRoutes. Otherwise it uses tab order from direction and falls back to back/forward
 * navigation.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween

data class MainTabMotion(
    val routes: List<String>,
    val isRtl: Boolean,
    val durationScale: Float
) {
    /**
     * indexOf gives -1 for null or unknown routes, so those and same-route pairs return null. With
     * routes [a, b, c], going from a to c gives 1, or -1 when isRtl.
     */
    fun direction(from: String?, to: String?): Int? {
        val fromIndex = routes.indexOf(from)
        val toIndex = routes.indexOf(to)
        if (fromIndex < 0 || toIndex < 0 || fromIndex == toIndex) return null
        val direction = if (toIndex > fromIndex) 1 else -1
        return if (isRtl) -direction else direction
    }

    fun enter(from: String?, to: String?, isBack: Boolean = false): EnterTransition {
        // The screen enters offset by a twelfth of its width, which is 100 px on a 1200 px screen
        // for direction 1, while fading up from 0.35 alpha.
        val direction = transitionDirection(from, to, isBack) ?: return EnterTransition.None
        return fadeIn(tween(navigationDuration(durationScale), easing = navigationEasing), initialAlpha = 0.35f) +
            slideInHorizontally(
                tween(navigationDuration(durationScale), easing = navigationEasing),
                initialOffsetX = { fullWidth -> direction * (fullWidth / 12) }
            )
    }

    fun exit(from: String?, to: String?, isBack: Boolean = false): ExitTransition {
        // The screen exits the opposite way by only a twenty-fourth of its width (50 px at 1200
        // px) and fades fully out.
        val direction = transitionDirection(from, to, isBack) ?: return ExitTransition.None
        return fadeOut(tween(navigationDuration(durationScale), easing = navigationEasing), targetAlpha = 0f) +
            slideOutHorizontally(
                tween(navigationDuration(durationScale), easing = navigationEasing),
                targetOffsetX = { fullWidth -> -direction * (fullWidth / 24) }
            )
    }

    // Routes outside the tab list slide by back/forward navigation instead of tab order.
    private fun transitionDirection(from: String?, to: String?, isBack: Boolean): Int? {
        if (durationScale <= 0f || from == null || to == null) return null
        if (instantRoutes.contains(from) || instantRoutes.contains(to)) return null
        // The fallback gives 1 going forward and -1 going back in left-to-right, and right-to-left
        // swaps them.
        return direction(from, to) ?: if (isBack == isRtl) 1 else -1
    }
}
