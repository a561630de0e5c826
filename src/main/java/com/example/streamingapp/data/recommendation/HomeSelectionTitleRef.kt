/*
 * One title of a home selection, named by its public uid and content type.
 */
package com.example.streamingapp.data.recommendation

data class HomeSelectionTitleRef(
    val id: String,
    val type: String,
)
