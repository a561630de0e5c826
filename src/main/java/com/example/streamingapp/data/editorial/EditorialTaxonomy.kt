/*
 * A taxonomy entry, such as a title's genre, whose uid and title both default to empty strings.
 */
package com.example.streamingapp.data.editorial

data class EditorialTaxonomy(
    val uid: String = "",
    val title: String = "",
)
