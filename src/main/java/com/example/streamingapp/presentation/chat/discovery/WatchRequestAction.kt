/*
 * Binds an online watcher to a watch-request callback, forwarding the watcher's session public uid
 * when invoked.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.OnlineWatcher

internal class WatchRequestAction(
    private val onWatchRequest: (String) -> Unit,
    private val watcher: OnlineWatcher
) : () -> Unit {
    override fun invoke() { onWatchRequest(watcher.sessionPublicUid) }
}
