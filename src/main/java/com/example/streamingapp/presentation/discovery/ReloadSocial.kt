/*
 * Starts the repository's social load with true and suspends until it returns; the launching form
 * runs it in the caller's scope when posts and reels are on and records whether it failed.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.example.streamingapp.data.editorial.EditorialRepository

internal suspend fun reloadSocial(repository: EditorialRepository) {
    repository.loadSocial(true)
}

internal fun reloadSocial(
    repository: EditorialRepository,
    postsReelsEnabled: Boolean,
    scope: CoroutineScope,
    failed: MutableState<Boolean>,
) {
    if (!postsReelsEnabled) return
    scope.launch {
        failed.value = try {
            reloadSocial(repository)
            false
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            true
        }
    }
}
