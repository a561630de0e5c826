/*
 * Shows a source's credit, license and link button in a column, and renders nothing when the
 * source is null.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import com.example.streamingapp.data.editorial.EditorialSource

@Composable
fun EditorialAttribution(source: EditorialSource?) {
    if (source == null) return
    val uriHandler = LocalUriHandler.current
    Column {
        (source.author ?: source.attribution)?.takeIf(String::isNotBlank)?.let {
            Text("منبع: $it", style = MaterialTheme.typography.labelSmall)
        }
        source.license?.takeIf(String::isNotBlank)?.let {
            Text("مجوز: $it", style = MaterialTheme.typography.labelSmall)
        }
        // Only https URLs get a link button; any other URL is not shown.
        source.url?.takeIf { it.startsWith("https://") }?.let { url ->
            TextButton(onClick = { uriHandler.openUri(url) }) { Text("اشاره به منبع") }
        }
    }
}
