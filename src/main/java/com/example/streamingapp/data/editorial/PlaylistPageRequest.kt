/*
 * Bundles a uid and a resume cursor with the EditorialSection they extend.
 */
package com.example.streamingapp.data.editorial

data class PlaylistPageRequest(
    val uid: String,
    val cursor: String,
    val original: EditorialSection,
)
