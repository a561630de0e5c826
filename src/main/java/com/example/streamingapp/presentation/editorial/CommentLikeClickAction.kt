/*
 * Toggles a like on one comment. Users who are not authenticated are sent to sign-in. Otherwise
 * the comment's uid is added to likingComments, the request runs in scope, and the comments list
 * is updated from the like state that the repository returns. Every outcome clears the uid from
 * likingComments again.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommentLikeClickAction(
    private val repository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val comment: EditorialSocialComment,
    private val scope: CoroutineScope,
    private val likingComments: MutableState<Set<String>>,
    private val uid: String,
    private val comments: MutableState<List<EditorialSocialComment>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (!repository.authenticated) return onSignIn()
        // Ignore taps while a like request for this comment is still running.
        if (comment.uid in likingComments.value) return
        // The request asks for the opposite of the state captured when this action was built, not
        // the opposite of the current list entry.
        val requestedLike = !comment.liked
        likingComments.value = likingComments.value + comment.uid
        scope.launch {
            try {
                val like = repository.likeComment(uid, comment.uid, requestedLike)
                // Only the entry with the matching uid is replaced, so the list keeps its order
                // and all other comments.
                comments.value = comments.value.map { current ->
                    if (current.uid != comment.uid) return@map current

                    // The count moves by the difference between the current state and the returned
                    // state, so an unchanged state leaves it alone. For example, liked=false with
                    // likeCount=4 and a returned liked=true gives 5.
                    val likeDelta = when {
                        current.liked == like.liked -> 0
                        like.liked -> 1
                        else -> -1
                    }
                    current.copy(
                        liked = like.liked,
                        likeCount = (current.likeCount + likeDelta).coerceAtLeast(0),
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine ends normally and is not reported as
                // an error.
                throw e
            } catch (e: Exception) {
                // Any other failure leaves the comments untouched and only sets the user-facing
                // error message.
                error.value = "ثبت پسندِ نظر انجام نشد."
            } finally {
                // The uid is removed on success, on failure and on cancellation, so the comment
                // accepts taps again.
                likingComments.value = likingComments.value - comment.uid
            }
        }
    }
}
