/*
 * Provides a click callback that opens a profile by passing the comment author's uid, not the
 * comment's own uid, to onProfile.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialSocialComment

internal class CommentProfileClickAction(
    private val onProfile: (String) -> Unit,
    private val comment: EditorialSocialComment,
) : () -> Unit {
    override fun invoke() {
        onProfile(comment.author.uid)
    }
}
