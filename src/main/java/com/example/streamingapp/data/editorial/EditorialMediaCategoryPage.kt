/*
 * Holds one page of editorial media categories and its pagination.
 */
package com.example.streamingapp.data.editorial

data class EditorialMediaCategoryPage(
    val items: List<EditorialMediaCategory> = emptyList(),
    val pagination: EditorialPagination = EditorialPagination()
)
