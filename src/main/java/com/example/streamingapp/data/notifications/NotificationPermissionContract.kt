/*
 * Reduces SDK level, grant status and prompt availability to one permission state, where the first
 * matching check wins.
 */
package com.example.streamingapp.data.notifications

import android.os.Build

object NotificationPermissionContract {
    fun resolve(
        sdkInt: Int,
        granted: Boolean,
        canAsk: Boolean
    ): NotificationPermissionState = when {
        // Before API 33 both boolean flags are ignored.
        sdkInt < Build.VERSION_CODES.TIRAMISU -> NotificationPermissionState.NOT_REQUIRED
        granted -> NotificationPermissionState.GRANTED
        canAsk -> NotificationPermissionState.SHOULD_REQUEST
        else -> NotificationPermissionState.DENIED
    }
}
