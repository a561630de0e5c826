/*
 * Draws one row of a lazy comments list by taking the comment at the given index from items and
 * passing it to CommentRowContent. Along with it go the repository, the coroutine scope, a
 * possibly null uid and the mutable states for likes in progress, comments, error and reply
 * target. The caller owns those states, so a change made in any row shows up across the whole
 * list.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialComment

import kotlinx.coroutines.CoroutineScope

class CommentItemContent(
    private val items: List<EditorialSocialComment>,
    private val onProfile: (String) -> Unit,
    private val repository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val likingComments: MutableState<Set<String>>,
    private val scope: CoroutineScope,
    private val uid: String?,
    private val comments: MutableState<List<EditorialSocialComment>>,
    private val error: MutableState<String?>,
    private val reply: MutableState<EditorialSocialComment?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val comment = items[index]
        // Lays out the row left to right whatever the surrounding direction is.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            CommentRowContent(
                comment = comment,
                onProfile = onProfile,
                repository = repository,
                onSignIn = onSignIn,
                likingComments = likingComments,
                scope = scope,
                uid = uid,
                comments = comments,
                error = error,
                reply = reply,
            )
        }
    }
}
