/*
 * Provides a click callback that stores the tapped comment in the shared reply state, replacing
 * any comment held there before.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialSocialComment

internal class CommentReplyClickAction(
    private val comment: EditorialSocialComment,
    private val reply: MutableState<EditorialSocialComment?>,
) : () -> Unit {
    override fun invoke() {
        reply.value = comment
    }
}
