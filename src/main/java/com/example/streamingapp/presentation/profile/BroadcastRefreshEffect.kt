/*
 * Keeps broadcast messages fresh while the screen is at least STARTED. A polling loop and an
 * invalidation listener both refresh through one mutex-guarded helper, so fetches never overlap
 * and run only with a non-blank token. A third loop prunes expired entries every second. Leaving
 * STARTED cancels all three loops, and returning starts them again.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.repository.BroadcastInvalidation
import com.example.streamingapp.domain.repository.BroadcastRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun serializedBroadcastRefresh(
    mutex: Mutex,
    hasSession: () -> Boolean,
    fetch: suspend () -> Unit
) {
    // A second caller waits here until the current fetch ends, so an invalidation that arrives
    // during a poll runs after it.
    mutex.withLock {
        if (hasSession()) {
            try {
                fetch()
            } catch (cancellation: CancellationException) {
                // Rethrown so leaving STARTED still stops the coroutine; the generic catch below
                // would otherwise swallow cancellation.
                throw cancellation
            } catch (_: Exception) {
                // A failed refresh is ignored; polling tries again later.
            }
        }
    }
}

@Composable
fun BroadcastRefreshEffect(
    auth: AuthStore,
    repository: BroadcastRepository
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(lifecycle, repository) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Made fresh on each STARTED cycle.
            val refreshLock = Mutex()

            suspend fun refresh() {
                serializedBroadcastRefresh(
                    refreshLock,
                    { !auth.getToken().isNullOrBlank() },
                    { repository.getMessages() }
                )
            }

            // Only invalidations for the current session trigger a refresh.
            launch {
                BroadcastInvalidation.events.collect { token ->
                    if (token == auth.getToken()) {
                        refresh()
                    }
                }
            }
            launch {
                while (isActive) {
                    // The first refresh runs at once, then every 15 seconds.
                    refresh()
                    delay(15_000)
                }
            }
            launch {
                while (isActive) {
                    // Runs outside the refresh lock.
                    repository.pruneExpired()
                    delay(1_000)
                }
            }
        }
    }
}
