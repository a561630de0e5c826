/*
 * Ties an analysis title uid to a public content uid and its content type.
 */
package com.example.streamingapp.domain.discovery

data class ContentReference(
    val analysisTitleUid: String,
    val publicContentUid: String,
    val contentType: ContentType
) {
    /**
     * Recomputed on every read, so MOVIE with uid "abc" gives "movie:abc".
     */
    val contentKey: String
        get() = contentType.contentKey(publicContentUid)
}
