/*
 * Surface colours and the base shape the loading skeletons are painted with.
 */
package com.example.streamingapp.presentation.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

object CinematicDimens {
    val surface = CinematicSurfaces()
}

data class CinematicSurfaces(val canvas: Color = CinematicPalette.surface)

object CinematicShapes {
    val Base: Shape = RoundedCornerShape(CinematicShapeTokens.cardRadius)
}
