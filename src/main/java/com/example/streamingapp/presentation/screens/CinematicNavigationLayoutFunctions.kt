/*
 * Chooses rail navigation for wide, tall-enough screens and bottom navigation otherwise. `JvmName`
 * gives Java callers the class name `CinematicNavigationLayoutKt`.
 */
@file:JvmName("CinematicNavigationLayoutKt")

package com.example.streamingapp.presentation.screens

fun cinematicNavigationLayout(
    screenWidthDp: Int,
    screenHeightDp: Int = Int.MAX_VALUE
): CinematicNavigationLayout {
    // Height defaults to Int.MAX_VALUE, so a width-only call returns RAIL whenever the width is
    // 600dp or more.
    return if (screenWidthDp >= 600 && screenHeightDp >= 360) {
        CinematicNavigationLayout.RAIL
    } else {
        CinematicNavigationLayout.BOTTOM
    }
}
