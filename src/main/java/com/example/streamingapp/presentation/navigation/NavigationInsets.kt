/*
 * Builds padding from two State-held clearances that are read on every calculation, so callers
 * always get the current values; top padding is always zero.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Shell clearance: rail clearance on the leading side, bottom clearance below.
 */
private class NavigationInsets(
    private val railClearanceDelegate: androidx.compose.runtime.State<Dp>,
    private val bottomClearanceDelegate: androidx.compose.runtime.State<Dp>,
) : PaddingValues {
    /**
     * The rail sits on the leading edge, so an 80.dp rail in LTR gives 80.dp left and 0.dp right.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp =
        when (layoutDirection) {
            LayoutDirection.Ltr -> railClearanceDelegate.value()
            LayoutDirection.Rtl -> 0.dp
        }

    /**
     * Mirrors the left case: in RTL the rail clearance moves to the right.
     */
    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp =
        when (layoutDirection) {
            LayoutDirection.Ltr -> 0.dp
            LayoutDirection.Rtl -> railClearanceDelegate.value()
        }

    override fun calculateBottomPadding(): Dp = bottomClearanceDelegate.value()

    override fun calculateTopPadding(): Dp = 0.dp
}

/**
 * Reads State.value when called, so each padding query sees the latest clearance.
 */
private inline fun androidx.compose.runtime.State<Dp>.value(): Dp = value
