/*
 * One poster catalog record, shared by every public uid it lists.
 */
package com.example.streamingapp.data.social

data class MockPosterCatalogEntry(
    val canonicalKey: String,
    val publicUids: List<String>,
    val originalTitle: String,
    val releaseYear: Int,
    val contentType: String,
    val posterUrl: String,
)
