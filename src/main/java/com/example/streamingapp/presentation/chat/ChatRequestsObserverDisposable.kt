/*
 * Acts as the cleanup result a DisposableEffect returns: on dispose it unregisters the lifecycle
 * observer and, when a requests view model is present, stops its realtime sync.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ChatRequestsObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val requestsViewModel: FriendRequestsViewModel?
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        requestsViewModel?.stopRealtimeSync()
    }
}
