/*
 * Supplies the inside of a button row. The label and the leading graphic both depend on
 * picker.playing.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.components.CinemaSendIcon

internal class PickerButtonContent(
    private val picker: ChatTitlePickerState,
) {
    /**
     * The RowScope receiver lets this lambda go straight into a Material Button's content slot.
     */
    val content: @Composable RowScope.() -> Unit = {
        if (picker.playing) {
            // While playing, a 20dp white spinner replaces the 19dp icon. The 8dp spacer keeps the
            // label apart from whichever one is shown.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
            )
        } else {
            Icon(
                imageVector = CinemaSendIcon,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(if (picker.playing) "در حال افزودن…" else "افزودن به چت")
    }
}
