/*
 * Stores the per-account download window and parallel flag, and keeps two exact alarms at the
 * window's start and end minutes. save validates, commits synchronously, then reschedules alarms
 * and reapplies controls to active downloads, in that order, so the alarms read the freshly
 * committed values. reschedule always cancels both alarms first, so turning the schedule off or
 * losing exact-alarm permission leaves none pending.
 */
package com.example.streamingapp.data.media

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.streamingapp.data.auth.AuthStore
import java.time.ZonedDateTime

object DownloadSchedule {
    /**
     * Keys are prefixed with the signed-in account scope, so each identity keeps its own settings.
     */
    private fun owner(context: Context) =
        streamAccountScope(AuthStore(context).identityKey())

    private fun prefs(context: Context) =
        context.getSharedPreferences("download_controls", Context.MODE_PRIVATE)

    fun read(context: Context): DownloadControls {
        val values = prefs(context)
        val owner = owner(context)
        // Defaults are parallel off, schedule off, and a window from 00:00 to 06:00.
        return DownloadControls(
            parallel = values.getBoolean("${owner}_parallel", false),
            scheduleEnabled = values.getBoolean("${owner}_scheduled", false),
            startMinute = values.getInt("${owner}_start", 0),
            endMinute = values.getInt("${owner}_end", 6 * 60)
        )
    }

    /**
     * Before Android 12, exact alarms need no special permission.
     */
    fun exactAllowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.getSystemService(AlarmManager::class.java)!!.canScheduleExactAlarms()

    fun save(context: Context, value: DownloadControls) {
        require(value.startMinute in 0 until MinutesPerDay)
        require(value.endMinute in 0 until MinutesPerDay)
        if (value.scheduleEnabled) {
            // An enabled window needs distinct start and end minutes; these checks throw before
            // anything is written.
            require(value.startMinute != value.endMinute)
            check(exactAllowed(context))
        }
        val owner = owner(context)
        check(
            prefs(context).edit().putBoolean("${owner}_parallel", value.parallel)
                .putBoolean("${owner}_scheduled", value.scheduleEnabled)
                .putInt("${owner}_start", value.startMinute)
                .putInt("${owner}_end", value.endMinute)
                .commit()
        )
        reschedule(context)
        MovieBoxStreamDownloads.applyDownloadControls(context)
    }

    fun allowsNow(context: Context): Boolean {
        val now = ZonedDateTime.now()
        return read(context).allows(now.hour * 60 + now.minute)
    }

    fun reschedule(context: Context, recoverWindow: Boolean = false) {
        val manager = context.getSystemService(AlarmManager::class.java)!!
        val controls = read(context)
        listOf(
            StartRequest to controls.startMinute,
            EndRequest to controls.endMinute
        ).forEach { (request, minute) ->
            val pending = PendingIntent.getBroadcast(
                context,
                request,
                Intent(context, DownloadScheduleReceiver::class.java)
                    .setAction("com.example.streamingapp.DOWNLOAD_WINDOW"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            manager.cancel(pending)
            if (!controls.scheduleEnabled || !exactAllowed(context)) return@forEach
            // When recovering while already inside the window, the start alarm fires in two
            // seconds instead of waiting for the next start boundary.
            val trigger = if (recoverWindow && request == StartRequest && allowsNow(context)) {
                System.currentTimeMillis() + 2_000L
            } else {
                nextDownloadBoundary(ZonedDateTime.now(), minute).toInstant().toEpochMilli()
            }
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pending)
        }
    }

    private const val StartRequest = 7_404
    private const val EndRequest = 7_405
}
