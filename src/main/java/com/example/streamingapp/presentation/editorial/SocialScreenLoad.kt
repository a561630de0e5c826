/*
 * Force-loads the social list, then ensures a non-blank focus entry, and reports the outcome
 * through two Compose states.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialRepository
import java.util.concurrent.CancellationException

internal suspend fun loadSocialForScreen(
    repository: EditorialRepository,
    focus: String,
    ready: MutableState<Boolean>,
    error: MutableState<String?>
) {
    try {
        repository.loadSocial(true)
        if (focus.isNotBlank()) repository.ensureSocialFocus(focus)
        ready.value = true
        error.value = null
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (failure: Exception) {
        error.value = "دریافت فهرست انجام نشد."
    }
}
