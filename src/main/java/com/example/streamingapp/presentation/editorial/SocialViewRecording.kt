/*
 * Sends a VIEW engagement after a 750 ms delay, so cancelling during the delay records nothing.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay

internal suspend fun recordSocialView(repository: EditorialRepository, uid: String) {
    delay(750)
    try {
        repository.engage(uid, "VIEW")
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Exception) {
        // Failures to record the view are ignored.
    }
    // Suspends until cancelled, so the function never returns normally even after the view is
    // sent.
    awaitCancellation()
}
