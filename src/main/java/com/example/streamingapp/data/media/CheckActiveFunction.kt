/*
 * Wraps StreamDownloader.checkActive as a no-argument function bound to one request, its cancel
 * flag and its context, so callers can re-run the check later.
 */
package com.example.streamingapp.data.media

import android.content.Context
import androidx.media3.exoplayer.offline.DownloadRequest
import java.util.concurrent.atomic.AtomicBoolean

internal class CheckActiveFunction(
    private val cancelled: AtomicBoolean,
    private val context: Context,
    private val request: DownloadRequest,
) : () -> Unit {
    override fun invoke() {
        StreamDownloader.checkActive(cancelled, context, request)
    }
}
