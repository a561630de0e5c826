/*
 * Download settings: a worker count and an optional minute window that gates downloads.
 */
package com.example.streamingapp.data.media

data class DownloadControls(val parallel: Boolean = false, val scheduleEnabled: Boolean = false, val startMinute: Int = 0, val endMinute: Int = 360) {
    val parallelCount get() = if (parallel) 3 else 1
    /**
     * A window wrapping past zero, such as 1320..120, allows minutes 1400 and 60; equal bounds
     * block every minute.
     */
    fun allows(minute: Int) = !scheduleEnabled || if (startMinute < endMinute) !(minute < startMinute || minute >= endMinute) else startMinute > endMinute && (minute >= startMinute || minute < endMinute)
}
