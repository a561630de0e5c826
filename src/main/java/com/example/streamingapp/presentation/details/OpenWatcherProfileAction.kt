/*
 * A no-argument callback that first hides the sheet by setting showSheet to false, then opens the
 * watcher's profile by passing its publicUserUid.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.MutableState
import com.example.streamingapp.domain.model.social.OnlineWatcher

private class OpenWatcherProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val watcher: OnlineWatcher,
    private val showSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSheet.value = false
        onOpenProfile(watcher.publicUserUid)
    }
}
