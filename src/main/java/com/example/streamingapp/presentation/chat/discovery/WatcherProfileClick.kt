/*
 * Turns a profile callback into a no-argument click handler that passes the watcher's user uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.OnlineWatcher

internal class WatcherProfileClick(
    private val onProfile: (String) -> Unit,
    private val watcher: OnlineWatcher,
) : () -> Unit {
    override fun invoke() {
        onProfile(watcher.publicUserUid)
    }
}
