/*
 * Sets the selected social category through the repository while keeping a loading flag and an
 * error message in Compose state. Cancellation is rethrown, any other exception becomes a fixed
 * error message, and the loading flag is cleared on every exit path.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialMediaCategory
import com.example.streamingapp.data.editorial.EditorialRepository
import java.util.concurrent.CancellationException

/**
 * Select the social category, showing an error message if the request fails.
 */
internal suspend fun selectEditorialCategory(
    repository: EditorialRepository,
    category: EditorialMediaCategory,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    try {
        loading.value = true
        // Clears any earlier message first, so a successful call leaves no stale error on screen.
        error.value = null
        try {
            repository.selectSocialCategory(category.uid)
        } catch (e: CancellationException) {
            // Cancellation must keep propagating.
            throw e
        } catch (e: Exception) {
            error.value = "\u062f\u0631\u06cc\u0627\u0641\u062a \u062f\u0633\u062a\u0647\u200c\u0628\u0646\u062f\u06cc \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f."
        }
    } finally {
        loading.value = false
    }
}
