/*
 * Wraps viewModel.selectActivityWatcher as an (OnlineWatcher) -> Unit, so callers pass the whole
 * watcher object, forwarded unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.OnlineWatcher

private class SelectActivityWatcherRef(
    private val viewModel: PeopleDiscoveryViewModel,
) : (OnlineWatcher) -> Unit {
    override fun invoke(p1: OnlineWatcher) = viewModel.selectActivityWatcher(p1)
}
