/*
 * Adds a title to the chosen chat through the view model, using movieId and contentType. On
 * success it passes the chat's title to onAdded; on failure it stores a user-facing error, and it
 * always clears isAdding when it ends.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.domain.model.chat.ChatSummary
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ChatMoviePickerAddAction(
    private val viewModel: ChatMoviePickerViewModel,
    private val chat: ChatSummary,
    private val movieId: String,
    private val contentType: String,
    private val onAdded: (String) -> Unit,
    private val addError: MutableState<String?>,
    private val isAdding: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.addTitle(chat.publicUid, movieId, contentType)
            // Reached only if addTitle returned without throwing.
            onAdded(chat.title)
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being shown as an add
            // error.
            throw error
        } catch (error: Exception) {
            addError.value = error.persianUserError("افزودن عنوان به گفتگو ناموفق بود.")
        } finally {
            // In finally, so the busy flag resets after success, failure or cancellation.
            isAdding.value = false
        }
    }
}
