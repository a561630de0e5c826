/*
 * A one-shot DownloadManager listener that waits for initialization, then applies download
 * controls with the given foreground flag.
 */
package com.example.streamingapp.data.media

import android.content.Context
import androidx.media3.exoplayer.offline.DownloadManager

private class ApplyDownloadControlsListener(
    private val context: Context,
    private val foreground: Boolean,
) : DownloadManager.Listener {
    override fun onInitialized(manager: DownloadManager) {
        // Detaching first keeps it from running on any later initialization.
        manager.removeListener(this)
        MovieBoxStreamDownloads.applyDownloadControls(context, foreground)
    }
}
