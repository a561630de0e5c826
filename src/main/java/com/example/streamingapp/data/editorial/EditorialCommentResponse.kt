/*
 * Wraps one social comment item, defaulting to an empty EditorialSocialComment.
 */
package com.example.streamingapp.data.editorial

data class EditorialCommentResponse(
    val item: EditorialSocialComment = EditorialSocialComment(),
)
