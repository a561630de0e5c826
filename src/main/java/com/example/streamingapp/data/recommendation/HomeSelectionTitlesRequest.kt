/*
 * Request body naming a home selection and its ordered title references.
 */
package com.example.streamingapp.data.recommendation

data class HomeSelectionTitlesRequest(
    val id: String,
    val title: String,
    val subtitle: String?,
    val items: List<HomeSelectionTitleRef>
)
