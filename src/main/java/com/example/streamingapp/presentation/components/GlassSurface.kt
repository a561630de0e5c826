/*
 * A translucent rounded surface with a thin light border, laid over artwork for short labels.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Wraps any content in a Material Surface whose content color is white, so Text and Icon inside
 * default to white. Padding defaults to 12dp on every side and can be replaced through
 * contentPadding.
 */
@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(12.dp),
    content: @Composable () -> Unit,
) {
    // Black at 45% opacity lets the artwork show through. The modifier applies to the surface
    // itself, outside the inner padding.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = Color.Black.copy(alpha = 0.45f),
        contentColor = Color.White,
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.18f)),
    ) {
        Box(Modifier.padding(contentPadding)) { content() }
    }
}
