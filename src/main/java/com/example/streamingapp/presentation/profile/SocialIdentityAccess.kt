/*
 * Lets an action go ahead only when the user's social profile is complete. request loads the
 * profile in the given scope, publishes checking, setup or error flags through state, and calls
 * onAllowed only when both the public display name and the username are non-blank. requireSetup
 * and dismiss cancel any load still running.
 */
package com.example.streamingapp.presentation.profile

import com.example.streamingapp.domain.model.social.SocialProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class SocialIdentityAccess(
    private val scope: CoroutineScope,
    private val load: suspend () -> SocialProfile
) {

    private val mutableState = MutableStateFlow(SocialIdentityAccessState())
    val state: StateFlow<SocialIdentityAccessState> = mutableState.asStateFlow()
    private var requestJob: Job? = null

    fun request(onAllowed: () -> Unit, onBlocked: () -> Unit = {}) {
        // A second request made while one is still running is dropped, and its callbacks are never
        // called.
        if (requestJob?.isActive == true) return

        requestJob = scope.launch {
            mutableState.value = SocialIdentityAccessState(checking = true)
            try {
                val profile = load()
                // Stops here if requireSetup or dismiss cancelled the job during the load, so
                // neither callback runs after cancellation.
                ensureActive()
                val complete = !profile.publicDisplayName.isNullOrBlank() &&
                    !profile.username.isNullOrBlank()
                if (complete) {
                    mutableState.value = SocialIdentityAccessState()
                    onAllowed()
                } else {
                    mutableState.value = SocialIdentityAccessState(showSetup = true)
                    onBlocked()
                }
            } catch (error: CancellationException) {
                // Rethrowing keeps cancellation from being caught by the general handler below and
                // shown as an error state.
                throw error
            } catch (error: Exception) {
                mutableState.value = SocialIdentityAccessState(error = true)
                onBlocked()
            }
        }
    }

    /**
     * Forces the setup prompt without loading the profile.
     */
    fun requireSetup() {
        requestJob?.cancel()
        mutableState.value = SocialIdentityAccessState(showSetup = true)
    }

    fun dismiss() {
        requestJob?.cancel()
        mutableState.value = SocialIdentityAccessState()
    }
}
