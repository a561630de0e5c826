/*
 * Author and sharing details for a social item. By default it has a fixed author name, comments on
 * and sharing off.
 */
package com.example.streamingapp.data.editorial

data class EditorialSocialAuthor(
    val authorName: String = "ABSOLUTE CINEMA",
    val authorUsername: String = "",
    val authorAvatarUrl: String? = null,
    val caption: String? = null,
    val commentsEnabled: Boolean = true,
    val shareEnabled: Boolean = false,
    val shareUrl: String? = null,
)
