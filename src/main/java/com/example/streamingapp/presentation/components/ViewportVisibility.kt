/*
 * Reports whether an area overlaps the viewport, treating a zero or negative size on either as not
 * visible.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.ui.geometry.Rect

internal fun visibleInViewport(bounds: Rect, viewport: Rect): Boolean =
    bounds.width > 0f &&
        bounds.height > 0f &&
        viewport.width > 0f &&
        viewport.height > 0f &&
        bounds.overlaps(viewport)
