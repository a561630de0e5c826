/*
 * Draws the main bottom navigation bar: a rounded surface with one equal-width tab per item and a
 * translucent highlight that slides between tabs. It also provides a tab icon that can be used on
 * its own. FloatingBottomNavigation finds the selected index by matching currentRoute against each
 * item's route. It animates that index as a float and draws the highlight from it. Each tab is a
 * BottomNavIcon that passes its route to onNavigate when tapped. Both animations read
 * LocalMotionPolicy: they use a tween scaled by navigationDurationScale, or jump at once when the
 * scale is zero or below.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.example.streamingapp.presentation.navigation.navigationDuration
import com.example.streamingapp.presentation.navigation.navigationEasing
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.CinematicPalette

@Composable
fun FloatingBottomNavigation(
    items: List<BottomNavItem>,
    currentRoute: String?,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning early means an empty list draws no bar at all, and the division by items.size
    // below never sees zero.
    if (items.isEmpty()) return

    val policy = LocalMotionPolicy.current
    val direction = LocalLayoutDirection.current
    val isRtl = direction == LayoutDirection.Rtl
    // indexOfFirst gives -1 when currentRoute is null or matches no item. The animation target
    // clamps that to 0, but the highlight is skipped below, so an unmatched route shows no
    // highlight rather than marking the first tab.
    val selectedIndex = items.indexOfFirst { it.route == currentRoute }
    // Animating the index as a float lets the highlight pass through in-between positions, for
    // example 1.5 when it is halfway from tab 1 to tab 2.
    val animatedIndex by animateFloatAsState(
        targetValue = selectedIndex.coerceAtLeast(0).toFloat(),
        animationSpec = if (policy.navigationDurationScale > 0f) {
            // A positive scale gives a timed tween whose length comes from navigationDuration;
            // otherwise the value snaps straight to the target.
            tween(
                durationMillis = navigationDuration(policy.navigationDurationScale),
                easing = navigationEasing,
            )
        } else {
            snap()
        },
        label = "main-navigation-position",
    )

    // The bar stops growing at 620dp and fills narrower screens; only the top corners are rounded.
    Surface(
        modifier = modifier
            .widthIn(max = 620.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        color = Color(4279111712L),
        tonalElevation = 0.dp,
        shadowElevation = 3.dp,
    ) {
        // Because padding comes before drawBehind, size in the draw block is the padded inner
        // area, which is the same width the weighted tabs split between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(74.dp)
                .padding(horizontal = 8.dp, vertical = 6.dp)
                .drawBehind {
                    // Sliding highlight behind the selected tab, mirrored for RTL layouts.
                    if (selectedIndex >= 0) {
                        // Example: 5 items in a 400px inner width give 80px slots. At density 1
                        // the indicator is min(80, 54) = 54px wide and is inset 13px into its
                        // slot, so index 2 starts at x = 173.
                        val slotWidth = size.width / items.size
                        // In RTL the first item sits on the right, so the index is mirrored: with
                        // 5 items, animatedIndex 1 is drawn in slot 3.
                        val visualIndex = if (isRtl) items.lastIndex - animatedIndex else animatedIndex
                        // The indicator never exceeds 54dp but shrinks to the slot width when
                        // slots are narrower.
                        val indicatorWidth = slotWidth.coerceAtMost(54.dp.toPx())
                        drawRoundRect(
                            color = Color(4286992629L).copy(alpha = 0.14f),
                            topLeft = Offset(
                                x = visualIndex * slotWidth + (slotWidth - indicatorWidth) / 2f,
                                y = 4.dp.toPx(),
                            ),
                            size = androidx.compose.ui.geometry.Size(
                                width = indicatorWidth,
                                height = 31.dp.toPx(),
                            ),
                            cornerRadius = androidx.compose.ui.geometry.CornerRadius(14.dp.toPx()),
                        )
                    }
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEach { item ->
                val selected = currentRoute == item.route
                // weight(1f) gives every tab the same width, which the highlight's slot arithmetic
                // relies on.
                BottomNavIcon(
                    item = item,
                    selected = selected,
                    onClick = { onNavigate(item.route) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun BottomNavIcon(
    item: BottomNavItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole column is the tap target, at least 56dp tall. It is announced as a tab, with the
    // label as its description and its selected state.
    Column(
        modifier = modifier
            .heightIn(min = 56.dp)
            .clickable(
                role = Role.Tab,
                onClick = onClick,
            )
            .semantics {
                contentDescription = item.label
                this.selected = selected
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon's own pill is turned off here because the bar's sliding highlight already marks
        // the selection.
        MainNavigationIcon(
            item = item,
            selected = selected,
            showIndicator = false,
        )
        // One line with an ellipsis keeps long labels from growing the fixed-height bar.
        Text(
            text = item.label,
            color = if (selected) CinematicPalette.accentLight else CinematicPalette.textSecondary,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun MainNavigationIcon(
    item: BottomNavItem,
    selected: Boolean,
    showIndicator: Boolean = true,
) {
    val policy = LocalMotionPolicy.current
    // The "search" route gets its own styling: a filled pill even when unselected, a brighter tint
    // and a 24dp icon instead of 22dp.
    val isSearch = item.route == "search"
    // The selected case is checked first, so a selected search tab uses the accent color rather
    // than the elevated one.
    val indicatorColor by animateColorAsState(
        targetValue = when {
            selected -> CinematicPalette.accent.copy(alpha = 0.32f)
            isSearch -> CinematicPalette.elevated
            else -> androidx.compose.ui.graphics.Color.Transparent
        },
        animationSpec = if (policy.navigationDurationScale > 0f) {
            tween(
                durationMillis = navigationDuration(policy.navigationDurationScale),
                easing = navigationEasing,
            )
        } else {
            snap()
        },
        label = "main-navigation-indicator",
    )

    Box(
        modifier = Modifier.size(width = 46.dp, height = 38.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (showIndicator) {
            Box(
                modifier = Modifier
                    .size(width = 44.dp, height = 32.dp)
                    .drawBehind {
                        // A fully transparent color skips the draw call entirely.
                        if (indicatorColor.alpha > 0f) {
                            drawRoundRect(
                                color = indicatorColor,
                                cornerRadius = androidx.compose.ui.geometry.CornerRadius(14.dp.toPx()),
                            )
                        }
                    },
            )
        }

        // The icon carries no content description, so any accessible name must come from the
        // caller, as BottomNavIcon does with the label.
        Icon(
            imageVector = item.icon,
            contentDescription = null,
            modifier = Modifier
                .size(if (isSearch) 24.dp else 22.dp)
                .floatingIconMotion(selected),
            tint = when {
                selected -> CinematicPalette.accentLight
                isSearch -> CinematicPalette.textPrimary
                else -> CinematicPalette.textSecondary
            },
        )

        // No badge is shown for a count of zero or below.
        if (item.badgeCount > 0) {
            // The badge sits at the top end corner and is raised above the icon. Its test tag
            // includes the route so each badge can be found on its own.
            Badge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .zIndex(1f)
                    .testTag("navigation-badge-${item.route}"),
            ) {
                // Counts above 99 show a fixed capped string instead of the number.
                Text(
                    text = if (item.badgeCount > 99) "+\u06f9\u06f9" else item.badgeCount.toString(),
                )
            }
        }
    }
}
