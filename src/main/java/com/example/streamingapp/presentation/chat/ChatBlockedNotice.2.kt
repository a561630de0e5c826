/*
 * Supplies a ready-made button body holding a single Persian acknowledgement label. It is stored
 * as a value so callers can hand it straight to a button slot.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver matches the Material3 Button content slot, and the 6 dp vertical padding
 * makes the label taller inside the button.
 */
internal val acknowledgeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "متوجه شدم",
        modifier = Modifier.padding(vertical = 6.dp)
    )
}
