/*
 * Supplies button content for a download action: an 18dp download icon, an 8dp gap, then a fixed
 * Persian label, placed in the order of the caller's row.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SeasonDownloadButtonContent {
    /**
     * The icon has a null content description, so accessibility services skip it and read only the
     * label beside it.
     */
    val iconAndLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text("دانلود همه قسمت\u200cهای فصل")
    }
}
