/*
 * Holds one private composable block that draws an outlined people icon, tinted with the palette's
 * accentLight. Padding is applied before size, so the 26dp icon sits inside 12dp on each side,
 * filling 12 + 26 + 12 = 50dp overall.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.CinematicPalette

private val lambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.PeopleOutline,
        contentDescription = null,
        modifier = Modifier
            .padding(12.dp)
            .size(26.dp),
        tint = CinematicPalette.accentLight
    )
}
