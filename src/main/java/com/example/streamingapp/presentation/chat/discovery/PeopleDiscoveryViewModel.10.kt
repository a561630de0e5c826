/*
 * Keeps the people-discovery screen state in one StateFlow and turns a confirmation on the
 * selected watcher into a single repository call. The watcher's paired destination, direct-join
 * flag and request state choose the branch. Each branch calls dismissWatcher before launching its
 * work in viewModelScope. Results come back through update as a destination, a changed watcher
 * list, or an error message.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.model.social.PairedWatchDestination
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PeopleDiscoveryViewModel(
    private val repository: PeopleDiscoveryRepository
) : ViewModel() {
    /**
     * Every write goes through update, so coroutines that finish at the same time each change a
     * copy of the latest state instead of overwriting one another.
     */
    private val mutableState = MutableStateFlow(PeopleDiscoveryUiState())
    val state: StateFlow<PeopleDiscoveryUiState> = mutableState

    // Joins the selected watcher's session directly, cancels a pending request,
    // or sends a new watch request, depending on the watcher's state.
    fun confirmSelectedWatcherRequest() {
        // Nothing happens when no watcher is selected.
        val watcher: OnlineWatcher = mutableState.value.selectedWatcher ?: return
        val pairedDestination: PairedWatchDestination? = watcher.pairedDestination
        // Joining comes first: a watcher whose request state is "pending" but who can join
        // directly is joined, not cancelled.
        if (pairedDestination != null || watcher.canJoinDirectly) {
            dismissWatcher()
            viewModelScope.launch {
                runCatching {
                    repository.joinPublicWatchDirectly(watcher.sessionPublicUid)
                }.onSuccess { destination ->
                    mutableState.update { it.copy(pairedWatchDestination = destination) }
                }.onFailure { error ->
                    // A known paired destination is still usable when the direct join fails.
                    if (pairedDestination != null) {
                        mutableState.update { it.copy(pairedWatchDestination = pairedDestination) }
                    } else {
                        mutableState.update {
                            // The literal is the fallback message handed to persianUserError for
                            // this failure.
                            it.copy(errorMessage = error.persianUserError("ورود به گفت\u200cوگو ممکن نشد"))
                        }
                    }
                }
            }
        } else if (
            watcher.requestState == "pending" &&
            watcher.requestPublicUid?.isNotBlank() == true
        ) {
            // A pending watcher with a null or blank request uid matches neither this branch nor
            // the last one, so the confirmation does nothing.
            dismissWatcher()
            viewModelScope.launch {
                runCatching {
                    repository.cancelWatchRequest(watcher.requestPublicUid)
                }.onSuccess {
                    mutableState.update { current ->
                        current.copy(
                            onlineWatchers = current.onlineWatchers.map { watcherItem ->
                                if (watcherItem.sessionPublicUid == watcher.sessionPublicUid) {
                                    // Only the entry with the same session uid goes back to
                                    // "available", which makes the last branch able to send it a
                                    // request again.
                                    watcherItem.copy(requestState = "available")
                                } else {
                                    watcherItem
                                }
                            }
                        )
                    }
                }.onFailure { error ->
                    mutableState.update { it.copy(errorMessage = error.persianUserError()) }
                }
            }
        } else if (watcher.canRequest && watcher.requestState == "available") {
            // Any watcher that is not requestable or is not in the "available" state gets no
            // action at all.
            dismissWatcher()
            sendWatchRequest(watcher.sessionPublicUid)
        }
    }

}
