/*
 * Shared Compose building blocks for the cinematic look: a staggered entrance wrapper, an outlined
 * card, a gradient button, a selectable pill tab and a full-screen background. Every animated
 * piece reads LocalMotionPolicy for motionEnabled, tier and durationScale, and falls back to
 * snap() or to no graphics layer when motion is off. entranceTimingFor turns a tier and a list
 * index into a duration and delay, which CinematicEntrance then uses. Colors and corner radii come
 * from CinematicPalette and CinematicShapeTokens, so all components share one palette.
 */
package com.example.streamingapp.presentation.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.performance.PerformanceTier

/**
 * Maps tier and position to entrance timing with a capped stagger. For HIGH, index 3 gives a 135
 * ms delay and index 5 gives 225, capped to 180. For MEDIUM, index 5 gives 125, capped to 100. LOW
 * always returns zero duration, which CinematicEntrance treats as "no animation".
 */
internal fun entranceTimingFor(
    tier: PerformanceTier,
    index: Int,
): EntranceTiming {
    // Negative indices count as 0, so the delay is never negative.
    val safeIndex = index.coerceAtLeast(0)
    return when (tier) {
        PerformanceTier.HIGH -> EntranceTiming(durationMs = 300, delayMs = (safeIndex * 45).coerceAtMost(180))
        PerformanceTier.MEDIUM -> EntranceTiming(durationMs = 180, delayMs = (safeIndex * 25).coerceAtMost(100))
        PerformanceTier.LOW -> EntranceTiming(durationMs = 0, delayMs = 0)
    }
}

/** Fade-and-scale entrance, staggered by index; skipped when motion is off. */
@Composable
fun CinematicEntrance(
    index: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The duration here comes only from the tier table. Unlike the tab and background below,
    // durationScale is not applied.
    val motion = LocalMotionPolicy.current
    val timing = if (motion.motionEnabled) {
        entranceTimingFor(motion.tier, index)
    } else {
        EntranceTiming(durationMs = 0, delayMs = 0)
    }
    // entered starts false, so the first frame is drawn at progress 0. The effect then flips it
    // once after composition, which starts the tween. Because the key is Unit, a later change of
    // index does not replay the entrance.
    var entered by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { entered = true }
    // With zero duration the target is 1 from the start and the spec is snap(), so content never
    // shows at alpha 0 when motion is off.
    val progress by animateFloatAsState(
        targetValue = if (timing.durationMs == 0 || entered) 1f else 0f,
        animationSpec = if (timing.durationMs == 0) {
            snap()
        } else {
            tween(durationMillis = timing.durationMs, delayMillis = timing.delayMs)
        },
        label = "cinematic-entrance",
    )
    // Zero duration skips graphicsLayer entirely, so static content gets no extra layer.
    val graphicsModifier = if (timing.durationMs == 0) {
        Modifier
    } else {
        Modifier.graphicsLayer {
            alpha = progress
            // Scale runs from 0.98 at progress 0 to 1.0 at progress 1. For example, progress 0.5
            // gives 0.99.
            val scale = 0.98f + 0.02f * progress
            scaleX = scale
            scaleY = scale
        }
    }
    Box(modifier.then(graphicsModifier), contentAlignment = Alignment.TopStart) { content() }
}

/** Rounded, outlined card with padded content; clickable when [onClick] is given. */
@Composable
fun CinematicCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    contentPadding: Dp = 16.dp,
    containerColor: Color = CinematicPalette.surface,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(CinematicShapeTokens.cardRadius)
    val colors = CardDefaults.cardColors(containerColor = containerColor)
    val elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    // The padded body is shared by both Card branches, so clickable and plain cards lay out the
    // same.
    val body: @Composable () -> Unit = {
        Box(Modifier.padding(contentPadding), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
    val border = BorderStroke(1.dp, CinematicPalette.outline)
    // Two Card overloads are needed because Material3 only gives a card click handling and click
    // semantics when onClick is passed.
    if (onClick == null) {
        Card(
            modifier = modifier,
            shape = shape,
            colors = colors,
            elevation = elevation,
            border = border,
            content = { body() },
        )
    } else {
        Card(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = colors,
            elevation = elevation,
            border = border,
            content = { body() },
        )
    }
}

/** Primary buttons take the accent gradient; secondary ones the flat elevated color. */
enum class CinematicButtonStyle { Primary, Secondary }

/**
 * Button whose fill is a horizontal accent gradient when enabled and a flat elevated color when
 * disabled or secondary.
 */
@Composable
fun CinematicButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    style: CinematicButtonStyle = CinematicButtonStyle.Primary,
) {
    val shape = RoundedCornerShape(CinematicShapeTokens.buttonRadius)
    val gradient = if (enabled && style == CinematicButtonStyle.Primary) {
        Brush.horizontalGradient(listOf(CinematicPalette.accent, CinematicPalette.accentLight))
    } else {
        SolidColor(CinematicPalette.elevated)
    }
    // The gradient is drawn by the modifier's background in the button's shape. The container
    // color is transparent so that gradient shows through.
    Button(
        onClick = onClick,
        modifier = modifier.background(gradient, shape),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = CinematicPalette.elevated,
        ),
    ) {
        if (icon != null) {
            // The icon has no content description because the label text already names the action.
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(8.dp))
        }
        Text(label, color = if (enabled) CinematicPalette.textPrimary else CinematicPalette.textSecondary)
    }
}

@Composable
fun CinematicPillTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    bordered: Boolean = true,
) {
    val motion = LocalMotionPolicy.current
    // A bordered selected tab gets a translucent accent fill (alpha 0.28) paired with an accent
    // border. An unbordered selected tab gets solid accent so it still stands out.
    val targetColor = when {
        selected -> CinematicPalette.accent.copy(alpha = if (bordered) 0.28f else 1f)
        else -> CinematicPalette.elevated
    }
    val color by animateColorAsState(
        targetValue = targetColor,
        animationSpec = if (!motion.motionEnabled) {
            snap()
        } else {
            // The 190 ms base is scaled by durationScale, so a scale of 0.5 gives 95 ms.
            // coerceAtLeast(1) keeps the duration at 1 ms or more even when the scale rounds it to
            // 0.
            tween((190 * motion.durationScale).toInt().coerceAtLeast(1))
        },
        label = "cinematic-tab",
    )
    val shape = RoundedCornerShape(CinematicShapeTokens.chipRadius)
    val border = if (bordered) {
        BorderStroke(1.dp, if (selected) CinematicPalette.accent else CinematicPalette.outline)
    } else {
        null
    }
    // heightIn(min = 48.dp) keeps a minimum touch height. The selected semantics let accessibility
    // services announce the tab state.
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 48.dp)
            .semantics(mergeDescendants = false) { this.selected = selected },
        shape = shape,
        color = color,
        border = border,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (selected) CinematicPalette.textPrimary else CinematicPalette.textSecondary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/** Full-size background: a flat solid color, or a vertical gradient with an accent glow that fades in. */
@Composable
fun CinematicBackground(
    modifier: Modifier = Modifier,
    flat: Boolean = false,
    content: @Composable () -> Unit,
) {
    val motion = LocalMotionPolicy.current
    var entered by remember { mutableStateOf(false) }
    // entered is remembered, so once true it stays true. A tier change reruns the effect but does
    // not replay the fade from 0.
    LaunchedEffect(motion.tier) { entered = true }
    // Sets the glow alpha target. HIGH fades from 0 to 0.12 and MEDIUM to 0.06. LOW, motion off,
    // and the first frame all stay at 0.
    val target = when {
        !entered || !motion.motionEnabled -> 0f
        motion.tier == PerformanceTier.HIGH -> 0.12f
        motion.tier == PerformanceTier.MEDIUM -> 0.06f
        else -> 0f
    }
    val reveal by animateFloatAsState(
        targetValue = target,
        animationSpec = if (!motion.motionEnabled) {
            snap()
        } else {
            // The base 700 ms is scaled by durationScale and never drops below 1 ms.
            tween((700 * motion.durationScale).toInt().coerceAtLeast(1))
        },
        label = "ambient-reveal",
    )
    val background = if (flat) {
        SolidColor(Color(0xFF020B10))
    } else {
        Brush.verticalGradient(listOf(CinematicPalette.background, CinematicPalette.surface.copy(alpha = 0.94f), CinematicPalette.background))
    }
    Box(modifier.fillMaxSize().background(background)) {
        // The radial layer is added only when not flat and reveal is above 0, so LOW or disabled
        // motion draws no glow at all. The 1100 px radius spreads from the gradient's default
        // center.
        if (!flat && reveal > 0f) {
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        colors = listOf(CinematicPalette.accent.copy(alpha = reveal), Color.Transparent),
                        radius = 1_100f,
                    ),
                ),
            )
        }
        // Content is drawn last, so it sits above both the base gradient and the glow.
        content()
    }
}
