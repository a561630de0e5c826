/*
 * Runs media3 downloads as a foreground service and hands the manager, scheduler and notification
 * to MovieBoxStreamDownloads. Each notification refresh also manages a partial wake lock. The lock
 * is held while any download is actively transferring, and released when transfers stop or the
 * service is destroyed.
 */
package com.example.streamingapp.data.media

import android.app.Notification
import android.os.PowerManager
import android.os.SystemClock
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler

class MovieBoxDownloadService : DownloadService(
    MovieBoxStreamDownloads.notificationId(),
) {
    private var transferWakeLock: PowerManager.WakeLock? = null
    /**
     * Elapsed-realtime timestamp of the last acquire, used to throttle renewals.
     */
    private var lastWakeRenewal: Long = 0L

    override fun getDownloadManager(): DownloadManager =
        MovieBoxStreamDownloads.downloadManager(this)

    override fun getScheduler(): Scheduler? =
        MovieBoxStreamDownloads.scheduler(this)

    override fun getForegroundNotification(
        downloads: List<Download>,
        notMetRequirements: Int,
    ): Notification {
        // Transferring means every requirement is met (the bitmask is 0) and at least one download
        // is in the downloading state.
        val isTransferring = notMetRequirements == 0 &&
            downloads.any { it.state == Download.STATE_DOWNLOADING }
        if (isTransferring) {
            val lock = transferWakeLock ?: getSystemService(PowerManager::class.java)!!
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AbsoluteCinema:Downloads")
                .apply { setReferenceCounted(false) }
                .also { transferWakeLock = it }
            val now = SystemClock.elapsedRealtime()
            // Acquiring a non-reference-counted lock again resets its 10-minute timeout. Renewal
            // is throttled to once a minute: refreshes at 0 s and 30 s acquire once, and a refresh
            // at 61 s acquires again.
            if (!lock.isHeld || now - lastWakeRenewal >= 60_000L) {
                lock.acquire(10 * 60 * 1_000L)
                lastWakeRenewal = now
            }
        } else {
            // Releases only when held, so repeated idle refreshes do nothing.
            transferWakeLock?.takeIf { it.isHeld }?.release()
        }
        return MovieBoxStreamDownloads.notification(this, downloads, notMetRequirements)
    }

    override fun onDestroy() {
        try {
            transferWakeLock?.takeIf { it.isHeld }?.release()
        } finally {
            super.onDestroy()
        }
    }
}
