/*
 * Fetches one section under the shared refresh semaphore and drops the result if a newer revision
 * has started. It then folds the outcome into the UI state: publishing it when allowed, clearing
 * the section's loading flag and setting or removing its error.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.core.errors.persianUserError
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withPermit
import retrofit2.HttpException

internal suspend fun <T> PeopleDiscoveryViewModel.runRefreshRequest(
    revision: Long,
    key: String,
    background: Boolean,
    current: () -> Boolean,
    publish: (PeopleDiscoveryUiState, Result<T>) -> PeopleDiscoveryUiState,
    fetch: suspend () -> T
) {
    val result = refreshPermits.withPermit { isolated(fetch) }
    // A newer refresh has started; drop this result.
    if (revision != refreshRevision) return

    // update may rerun this lambda under contention, so current and publish can be called more
    // than once.
    mutableState.update { state ->
        val invalidated = (result.exceptionOrNull() as? HttpException)
            ?.code() in setOf(401, 403, 404)
        // Background failures are only published when they invalidate the section.
        val adopted = if (current() && (!background || !result.isFailure || invalidated)) {
            publish(state, result)
        } else {
            state
        }
        // The loading flag is cleared even when the result was not adopted.
        adopted.copy(
            loadingSections = adopted.loadingSections - key,
            sectionErrors = if (!current()) {
                adopted.sectionErrors
            } else {
                // A background failure skipped above, such as a 500, still records its error here
                // while the section is current.
                result.exceptionOrNull()?.let {
                    adopted.sectionErrors + (key to persianUserError(it, "این بخش در دسترس نیست"))
                } ?: (adopted.sectionErrors - key)
            }
        )
    }
}
