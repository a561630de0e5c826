/*
 * Posts the trimmed draft, as a reply when reply holds a comment, then puts the saved comment at
 * the front of the list and clears the draft and reply target. On failure only error is set, so
 * the draft stays, and sending stays true for the whole call.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment

import java.util.concurrent.CancellationException

internal suspend fun submitComment(
    repository: EditorialRepository,
    uid: String,
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    body: MutableState<String>,
    reply: MutableState<EditorialSocialComment?>,
    comments: MutableState<List<EditorialSocialComment>>,
) {
    sending.value = true
    error.value = null
    try {
        val saved = repository.comment(uid, body.value.trim(), reply.value?.uid)
        comments.value = listOf(saved) + comments.value
        body.value = ""
        reply.value = null
    } catch (cancellation: CancellationException) {
        // Rethrown so that cancelling the coroutine is not shown as a failed post.
        throw cancellation
    } catch (_: Exception) {
        error.value = "ارسال نظر انجام نشد؛ متن شما حفظ شده است."
    } finally {
        sending.value = false
    }
}
