/*
 * Turns a request callback into a no-argument click handler that passes the watcher's session uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.OnlineWatcher

internal class WatcherRequestClick(
    private val onRequest: (String) -> Unit,
    private val watcher: OnlineWatcher,
) : () -> Unit {
    override fun invoke() {
        onRequest(watcher.sessionPublicUid)
    }
}
