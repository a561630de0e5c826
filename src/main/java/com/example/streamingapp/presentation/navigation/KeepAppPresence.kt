/*
 * Marks the app present every 20 seconds until the coroutine is cancelled, then marks it absent
 * once.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.domain.repository.MovieRepository

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun keepAppPresence(movieRepo: MovieRepository) {
    try {
        while (true) {
            // runCatching keeps one failed call from ending the loop.
            runCatching { movieRepo.setAppPresence(online = true) }
            delay(20_000)
        }
    } finally {
        // NonCancellable lets this suspend call run after cancellation.
        withContext(NonCancellable) {
            runCatching { movieRepo.setAppPresence(online = false) }
        }
    }
}
