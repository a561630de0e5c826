/*
 * Loads, merges and shows an article's comments page by page for a lazy comment sheet, with every
 * piece of state held in caller-owned MutableState objects. loadEditorialComments fetches the next
 * page from the repository with the stored cursor, appends it without duplicates and advances the
 * cursor and hasMore flag. commentsSheetContent renders the cards, plus a trailing item whose
 * composition triggers that load, a shimmer while loading, and an empty-state text. The small
 * getters and setters only read or write one state value each.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialEngagement
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plain reads of the shared state; each returns the current value with no copying or checks.
 */
private fun commentList(state: MutableState<List<EditorialSocialComment>>): List<EditorialSocialComment> = state.value

private fun commentCursor(state: MutableState<String?>): String? = state.value

private fun hasMoreComments(state: MutableState<Boolean>): Boolean = state.value

private fun isLoadingComments(state: MutableState<Boolean>): Boolean = state.value

private fun isCommentSheetOpen(state: MutableState<Boolean>): Boolean = state.value

private fun seenCommentIds(state: MutableState<Set<String>>): Set<String> = state.value

private fun commentInput(state: MutableState<String>): String = state.value

private fun isPosting(state: MutableState<Boolean>): Boolean = state.value

private fun selectedComment(state: MutableState<EditorialSocialComment?>): EditorialSocialComment? = state.value

private fun commentError(state: MutableState<String?>): String? = state.value

/**
 * Returns at once when a page is already loading or no more pages exist, so repeated triggers
 * cannot send overlapping requests.
 */
private suspend fun loadEditorialComments(
    repository: EditorialRepository,
    articleId: String,
    loading: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    error: MutableState<String?>,
    cursor: MutableState<String?>,
    comments: MutableState<List<EditorialSocialComment>>
) {
    if (loading.value || !hasMore.value) return
    loading.value = true
    // Clears any earlier error before the request so a retry does not keep showing a stale
    // message.
    error.value = null
    try {
        val response = repository.comments(articleId, cursor.value)
        // Existing items come first, so distinctBy keeps the already-shown copy when a page
        // repeats a uid; e.g. [a,b] plus [b,c] gives [a,b,c]. Unique uids are also required by the
        // lazy list keys.
        val merged = (comments.value + response.items).distinctBy { it.uid }
        comments.value = merged
        cursor.value = response.pagination.nextCursor
        // A missing next cursor ends paging even if the server reports more, since there would be
        // nothing to request with.
        hasMore.value = response.pagination.hasMore && cursor.value != null
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        // Any other failure leaves the list, cursor and hasMore unchanged and only sets the
        // user-facing error text.
        error.value = "دریافت نظرات انجام نشد؛ ممکن است نظرات بسته شده باشند."
    } finally {
        // Runs on success, failure and cancellation alike, so the loading guard above never stays
        // stuck at true.
        loading.value = false
    }
}

/**
 * Builds the sheet's lazy items from the shared state; the caller must supply the same state
 * objects it passes elsewhere, since loads write into them directly.
 */
private fun LazyListScope.commentsSheetContent(
    comments: MutableState<List<EditorialSocialComment>>,
    seenIds: MutableState<Set<String>>,
    repository: EditorialRepository,
    articleId: String,
    scope: CoroutineScope,
    hasMore: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    selectedComment: MutableState<EditorialSocialComment?>,
    onSubmitReply: () -> Unit,
    onOpenProfile: (String) -> Unit,
    error: MutableState<String?>,
    cursor: MutableState<String?>
) {
    val current = comments.value
    items(
        items = current,
        key = { comment -> comment.uid }
    ) { comment ->
        EditorialCommentCard(
            comment = comment,
            selected = comment.uid == selectedComment.value?.uid,
            onReply = {
                selectedComment.value = comment.takeIf { it.uid != selectedComment.value?.uid }
            },
            articleId = articleId,
            repository = repository,
            scope = scope,
            comments = comments,
            likedIds = seenIds,
            error = error,
            onOpenProfile = onOpenProfile,
            onSubmitReply = onSubmitReply
        )
    }
    if (hasMore.value) {
        item {
            // Loads the next page once this item is composed.
            LaunchedEffect(cursor.value) {
                scope.launch {
                    loadEditorialComments(repository, articleId, loading, hasMore, error, cursor, comments)
                }
            }
        }
    }
    if (loading.value) item { ShimmerListSkeleton(visible = true, itemCount = 2) }
    // The empty text shows only when nothing is loading and no error is set, so a failed load is
    // not presented as an article with no comments.
    if (comments.value.isEmpty() && !loading.value && error.value == null) {
        item {
            Text(
                "هنوز نظری برای این مطلب ثبت نشده است.",
                color = AppColors.Muted,
                fontSize = 13.sp,
                modifier = Modifier.padding(vertical = 18.dp)
            )
        }
    }
}

/**
 * Plain writes that replace the whole state value, triggering recomposition of readers.
 */
private fun setEngagement(state: MutableState<EditorialEngagement?>, engagement: EditorialEngagement?) {
    state.value = engagement
}

private fun setActionStatus(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setActionError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setLikers(state: MutableState<List<EditorialSocialPerson>>, list: List<EditorialSocialPerson>) {
    state.value = list
}

private fun setLikersCursor(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setLikersError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setLikersMessage(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setCommentList(state: MutableState<List<EditorialSocialComment>>, list: List<EditorialSocialComment>) {
    state.value = list
}

private fun setSeenCommentIds(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

private fun setCommentInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setSelectedComment(state: MutableState<EditorialSocialComment?>, comment: EditorialSocialComment?) {
    state.value = comment
}

private fun setCommentError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setCommentCursor(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setHasMoreComments(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setLoadingComments(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setCommentSheetOpen(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setPosting(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}
