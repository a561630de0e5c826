/*
 * A no-argument callback that launches a coroutine in scope to send a watch request for the
 * watcher's session and writes the outcome into message, recording requested sessions in
 * requestedSessions.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.MutableState
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RequestWatchAction(
    private val scope: CoroutineScope,
    private val repository: PeopleDiscoveryRepository,
    private val watcher: OnlineWatcher,
    private val requestedSessions: MutableState<Set<String>>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The request is keyed by sessionPublicUid, not the user uid. runCatching turns a
            // thrown exception into a failure, so message gets a string either way: the fixed
            // success text, or persianUserError with a fallback text. On success a new set with
            // the session uid replaces the old one.
            message.value = runCatching { repository.sendWatchRequest(watcher.sessionPublicUid) }
                .onSuccess { requestedSessions.value = requestedSessions.value + watcher.sessionPublicUid }
                .fold(
                    onSuccess = { "درخواست تماشای مشترک ارسال شد" },
                    onFailure = { it.persianUserError("درخواست تماشای مشترک انجام نشد؛ دوباره تلاش کنید.") },
                )
        }
    }
}
