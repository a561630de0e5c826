/*
 * Refreshes the update view model's foreground policy every five minutes, starting three seconds
 * after launch.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.update.UpdateViewModel

import kotlinx.coroutines.delay

internal suspend fun refreshForegroundPolicyPeriodically(updateViewModel: UpdateViewModel) {
    // 少し待ってから定期更新を開始する。
    delay(3_000)
    while (true) {
        // No runCatching here, so an exception ends the loop.
        updateViewModel.refreshForegroundPolicy()
        delay(300_000)
    }
}
