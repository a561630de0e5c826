/*
 * One page of comments together with its pagination data.
 */
package com.example.streamingapp.data.editorial

data class EditorialSocialComments(
    val items: List<EditorialSocialComment> = emptyList(),
    val pagination: EditorialPagination = EditorialPagination(),
)
