/*
 * Shows a panel with switches for parallel downloads and a daily download window. It reads the
 * current settings from DownloadSchedule and writes each change back through it. The settings live
 * in a remembered controlsState, which a SharedPreferences listener refreshes whenever the
 * "download_controls" file changes, so edits made elsewhere appear here. Each switch or time pick
 * builds a changed copy of the current controls and passes it to apply, which validates it, saves
 * it and only then updates the state. Messages go out through onError, and onError(null) clears
 * them after a successful action.
 */
package com.example.streamingapp.presentation.screens

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.media.DownloadControls
import com.example.streamingapp.data.media.DownloadSchedule
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * The shared parallel + schedule toggles for the download screens.
 *
 * @param identityKey when it changes, the controls are read again from
 *   [DownloadSchedule] and the preference listener is registered anew.
 */
@Composable
fun DownloadControlsPanel(
    identityKey: String,
    unfinished: Int,
    showMode: Boolean = true,
    showSchedule: Boolean = true,
    onError: (String?) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on identityKey, so a new key rereads the stored controls, while recomposition with the
    // same key keeps the current value.
    val controlsState = remember(identityKey) { mutableStateOf(DownloadSchedule.read(context)) }

    // Keep the controls in sync with preference changes made elsewhere.
    DisposableEffect(context, identityKey) {
        val preferences =
            context.getSharedPreferences(
                "download_controls",
                Context.MODE_PRIVATE,
            )
        // The listener ignores which key changed and rereads the whole controls object, so one
        // update covers every field.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            controlsState.value = DownloadSchedule.read(context)
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // Unregistering on dispose, or when context or identityKey changes, stops an old listener
        // from writing into state that is no longer shown.
        onDispose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // The checks run in order: equal times, then exact-alarm permission, then save. A rejected
    // change leaves controlsState untouched, so the switch or time label keeps the stored value.
    // For example, with the schedule on, start 1320 and end 1320 (22:00 each) are refused. With
    // the schedule off, equal times are accepted.
    fun apply(controls: DownloadControls) {
        if (controls.scheduleEnabled && controls.startMinute == controls.endMinute) {
            onError("ساعت شروع و پایان باید متفاوت باشند.")
            return
        }
        if (controls.scheduleEnabled && !DownloadSchedule.exactAllowed(context)) {
            onError("اجازهٔ هشدار دقیق را فعال کنید و سپس زمان‌بندی را روشن کنید.")
            // Any failure to open the settings screen is swallowed, because the error message has
            // already been sent and apply returns either way.
            runCatching {
                context.startActivity(
                    Intent(
                        "android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                        Uri.parse("package:${context.packageName}"),
                    ),
                )
            }
            return
        }
        // State is replaced only after save succeeds, so the panel never shows settings that were
        // not stored.
        runCatching { DownloadSchedule.save(context, controls) }
            .onSuccess {
                controlsState.value = controls
                onError(null)
            }
            .onFailure { onError("ذخیرهٔ تنظیمات دانلود انجام نشد؛ دوباره تلاش کنید.") }
    }

    DownloadSurface {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (showMode) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "دانلود همزمان",
                        Modifier.weight(1f),
                        color = DownloadMuted,
                    )
                    Switch(
                        checked = controlsState.value.parallel,
                        onCheckedChange = {
                            apply(controlsState.value.copy(parallel = it))
                        },
                    )
                }
                // Enabled only while unfinished is positive, and a failure in completeAll is
                // reported instead of thrown.
                Button(
                    onClick = {
                        runCatching { MovieBoxStreamDownloads.completeAll(context) }
                            .onSuccess { onError(null) }
                            .onFailure { onError("ادامهٔ دانلودها انجام نشد؛ دوباره تلاش کنید.") }
                    },
                    enabled = unfinished > 0,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("ادامهٔ همهٔ دانلودها") }
            }
            if (showSchedule) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "زمان‌بندی دانلود",
                            color = Color.White,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Text(
                            "در بازهٔ زمانی مشخص، دانلودها خودکار انجام شوند.",
                            color = DownloadMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Switch(
                        checked = controlsState.value.scheduleEnabled,
                        onCheckedChange = {
                            apply(controlsState.value.copy(scheduleEnabled = it))
                        },
                    )
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // controlsState.value is read again inside the callback, so the copy uses the
                    // other fields as they are when the dialog is confirmed, not as they were at
                    // the click.
                    androidx.compose.material3.OutlinedButton(
                        onClick = {
                            pickTime(context, controlsState.value.startMinute) { minute ->
                                apply(controlsState.value.copy(startMinute = minute))
                            }
                        },
                        modifier = Modifier.weight(1f),
                    ) { Text("شروع ${clock(controlsState.value.startMinute)}") }
                    androidx.compose.material3.OutlinedButton(
                        onClick = {
                            pickTime(context, controlsState.value.endMinute) { minute ->
                                apply(controlsState.value.copy(endMinute = minute))
                            }
                        },
                        modifier = Modifier.weight(1f),
                    ) { Text("پایان ${clock(controlsState.value.endMinute)}") }
                }
                // allowsNow is evaluated during composition, so this status line changes only when
                // the panel recomposes, not as the clock moves.
                if (controlsState.value.scheduleEnabled) {
                    Text(
                        if (DownloadSchedule.allowsNow(context)) {
                            "بازهٔ دانلود فعال است."
                        } else {
                            "دانلودهای ناتمام تا ساعت شروع در انتظار می‌مانند."
                        },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Splits a minute-of-day into hours and minutes and converts the digits. For example, 545 becomes
 * 9 and 5, giving "09:05" before toPersianDigits.
 */
internal fun clock(minute: Int): String =
    "%02d:%02d".format(minute / 60, minute % 60).toPersianDigits()

/**
 * Opens a 24-hour dialog preset to currentMinute. The chosen time is recombined into minutes, so
 * 22:30 gives 1350. The dialog calls onPicked only when a time is set.
 */
private fun pickTime(context: Context, currentMinute: Int, onPicked: (Int) -> Unit) {
    TimePickerDialog(
        context,
        { _, hour, minute -> onPicked(hour * 60 + minute) },
        currentMinute / 60,
        currentMinute % 60,
        true,
    ).show()
}
