/*
 * Renders a lazy-list row that shows the current download folder and lets the user pick a new one.
 * The row reads directoryLabel, a MutableState supplied by the caller, so the new label must be
 * written into it for this row to recompose after a pick. The row itself only launches the picker,
 * seeding it with the store's current selection.
 */
package com.example.streamingapp.presentation.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.media.DownloadDirectoryStore

private class DirectoryItem(
    private val chooseDirectory: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val directory: DownloadDirectoryStore,
    private val directoryLabel: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        DownloadSurface {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.FolderOpen, contentDescription = null, tint = downloadPurple)
                    Text("مسیر ذخیرهٔ فایل‌ها", Modifier.weight(1f).padding(horizontal = 8.dp), color = Color.White, fontWeight = FontWeight.Bold)
                }
                // A blank or whitespace-only label counts as no folder chosen, so the fixed
                // placeholder is shown instead; any other label is shown unchanged.
                Text(directoryLabel.value.ifBlank { "هنوز مسیری انتخاب نشده است" }, color = downloadMuted, style = MaterialTheme.typography.bodySmall)
                // A click passes the store's current selection, possibly null, as the launcher
                // input. This row never writes directoryLabel itself, and the same state object is
                // handed to the button content.
                OutlinedButton({ chooseDirectory.launch(directory.selected()) }, Modifier.fillMaxWidth()) { DownloadButtonContent(directoryLabel) }
                // The note appears only once a label exists, using the same blank test as the
                // placeholder above.
                if (directoryLabel.value.isNotBlank()) Text("دانلودهای تازه در این پوشه ذخیره می‌شوند؛ دانلودهای قبلی در مسیر خود باقی می‌مانند.", color = downloadMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
