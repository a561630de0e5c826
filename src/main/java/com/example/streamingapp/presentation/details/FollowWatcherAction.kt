/*
 * A no-argument callback that launches a coroutine in scope to follow one watcher through the
 * repository and writes the outcome into message, recording followed uids in followedUsers.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.MutableState
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FollowWatcherAction(
    private val scope: CoroutineScope,
    private val repository: PeopleDiscoveryRepository,
    private val watcher: OnlineWatcher,
    private val followedUsers: MutableState<Set<String>>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching turns an exception from follow into a failure, so message gets a string
            // either way: the fixed success text, or persianUserError with a fallback text. On
            // success the uid is added by building a new set and assigning it, so state readers
            // see the change, and a repeated uid leaves the set unchanged.
            message.value = runCatching { repository.follow(watcher.publicUserUid) }
                .onSuccess { followedUsers.value = followedUsers.value + watcher.publicUserUid }
                .fold(
                    onSuccess = { "درخواست دنبال\u200cکردن ثبت شد" },
                    onFailure = { it.persianUserError("درخواست دنبال\u200cکردن انجام نشد؛ دوباره تلاش کنید.") },
                )
        }
    }
}
