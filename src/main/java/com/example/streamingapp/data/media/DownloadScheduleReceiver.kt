/*
 * Any broadcast other than the window alarm re-arms both alarms with window recovery; the window
 * alarm re-arms the next boundary and reconciles active downloads.
 */
package com.example.streamingapp.data.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadScheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DownloadSchedule.reschedule(
            context,
            recoverWindow = intent.action != "com.example.streamingapp.DOWNLOAD_WINDOW"
        )
        if (intent.action == "com.example.streamingapp.DOWNLOAD_WINDOW") {
            MovieBoxStreamDownloads.applyDownloadControls(context, foreground = true)
        }
    }
}
