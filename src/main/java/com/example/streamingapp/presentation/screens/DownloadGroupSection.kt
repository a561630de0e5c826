/*
 * Renders one group of stream downloads, either finished or still in progress, as a column: a
 * header with the group's item count, download controls for unfinished groups, one poster card per
 * item with dividers, and a message when the group is empty. Card actions don't act on their own
 * but write to the caller's MutableState holders: failure text goes to actionError, and the
 * targeted item goes to pendingDelete or exportItem. Export stores its item before launching the
 * save picker, so whoever reads that state when the picker returns can find it.
 */
package com.example.streamingapp.presentation.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.media.fileName
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.StreamDownloadItem
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * invoke is composable, so the section must be drawn from within a composition; everything it
 * needs, including the shared states, is passed in through the constructor.
 */
internal class DownloadGroupSection(
    private val anchors: List<BringIntoViewRequester>,
    private val complete: Boolean,
    private val identityKey: String,
    private val group: List<StreamDownloadItem>,
    private val actionError: MutableState<String?>,
    private val heading: String,
    private val movieRepository: MovieRepository,
    private val onTitle: (String) -> Unit,
    private val canStartDownload: () -> Boolean,
    private val context: Context,
    private val pendingDelete: MutableState<StreamDownloadItem?>,
    private val onPlayDownload: ((StreamDownloadItem) -> Unit)?,
    private val exportItem: MutableState<StreamDownloadItem?>,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke() {
        // The column registers an anchor so the view can scroll to it: the finished group uses
        // anchors[1] and the unfinished group uses anchors[0], so the list must hold at least two
        // requesters.
        Column(
            Modifier
                .bringIntoViewRequester(anchors[if (complete) 1 else 0])
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (complete) Icons.Outlined.CheckCircle else Icons.Outlined.Download,
                    contentDescription = null,
                    tint = DownloadPurple,
                )
                // The count comes from group.size, so an empty group shows zero next to the
                // heading.
                Text(
                    "$heading (${group.size.toPersianDigits()})",
                    Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Only the unfinished group gets the panel; any error it reports replaces the shared
            // actionError text.
            if (!complete) DownloadControlsPanel(
                identityKey = identityKey,
                unfinished = group.size,
                onError = { actionError.value = it },
            )
            group.forEach { item ->
                DownloadPosterCard(
                    download = item,
                    movieRepository = movieRepository,
                    onTitle = { onTitle(item.metadata.titleId) },
                    onComplete = {
                        if (canStartDownload()) {
                            // Resume runs only when canStartDownload() returns true; otherwise
                            // nothing changes, including any earlier error. runCatching turns any
                            // thrown exception into the fixed message below.
                            val result = runCatching { MovieBoxStreamDownloads.complete(context, item.id) }
                            // A success sets the error to null, which clears a message left by an
                            // earlier failed action.
                            actionError.value = if (result.isSuccess) null else "ادامهٔ دانلود انجام نشد؛ دوباره تلاش کنید."
                        }
                    },
                    onPause = {
                        val result = runCatching { MovieBoxStreamDownloads.pause(context, item.id) }
                        actionError.value = if (result.isSuccess) null else "توقف دانلود انجام نشد؛ دوباره تلاش کنید."
                    },
                    onDelete = { pendingDelete.value = item },
                    onPlay = onPlayDownload?.let { { it(item) } },
                    onExport = if (item.metadata.deliveryType == "hls") null else {
                        {
                            // The item is stored before launch, because the launcher's result
                            // carries only a Uri, not the item.
                            exportItem.value = item
                            // The metadata's file name is passed as the launcher input.
                            exportLauncher.launch(item.metadata.fileName())
                        }
                    },
                )
                HorizontalDivider(color = DownloadLine.copy(alpha = .5f))
            }
            // The empty-state text depends on complete, so finished and unfinished groups show
            // different messages.
            if (group.isEmpty()) Text(
                if (complete) "هنوز دانلود کاملی ندارید." else "صف دانلود خالی است.",
                color = DownloadMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
