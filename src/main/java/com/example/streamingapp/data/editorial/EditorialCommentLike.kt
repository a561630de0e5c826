/*
 * Carries a single liked flag, which has no default, so callers must set it.
 */
package com.example.streamingapp.data.editorial

data class EditorialCommentLike(
    val liked: Boolean,
)
