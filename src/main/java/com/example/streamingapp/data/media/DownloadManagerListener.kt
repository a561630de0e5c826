/*
 * Keeps the app's download state in step with a DownloadManager. Once the manager initializes,
 * controls are applied, the schedule is recomputed and downloads are refreshed. Every state change
 * is logged as one JSON line and followed by another refresh, and so is every removal.
 */
package com.example.streamingapp.data.media

import android.content.Context
import android.util.Log
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import org.json.JSONObject

private class DownloadManagerListener(private val context: Context) : DownloadManager.Listener {
    override fun onInitialized(manager: DownloadManager) {
        MovieBoxStreamDownloads.applyControlsToManager(context, manager)
        DownloadSchedule.reschedule(context)
        MovieBoxStreamDownloads.refreshDownloads(manager)
    }

    override fun onDownloadChanged(
        manager: DownloadManager,
        download: Download,
        finalException: Exception?,
    ) {
        val payload = JSONObject()
            .put("event", "stream_download_state_changed")
            .put("downloadId", download.request.id)
            .put("state", MovieBoxStreamDownloads.downloadStateName(download.state))
            .put("bytesDownloaded", download.bytesDownloaded)
            .put("percentDownloaded", download.percentDownloaded)
            .put("failureReason", download.failureReason)
        // The error class name is added only when the manager passes a final exception, so other
        // transitions carry no errorType field.
        finalException?.let { payload.put("errorType", it.javaClass.simpleName) }
        // Failed downloads log at warning level and every other state logs at info, both under the
        // same tag.
        if (download.state == Download.STATE_FAILED) {
            Log.w("MovieBoxStreamDownload", payload.toString())
        } else {
            Log.i("MovieBoxStreamDownload", payload.toString())
        }
        MovieBoxStreamDownloads.refreshDownloads(manager)
    }

    override fun onDownloadRemoved(manager: DownloadManager, download: Download) {
        MovieBoxStreamDownloads.refreshDownloads(manager)
    }
}
