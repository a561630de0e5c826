/*
 * Lists content kinds, each with a lowercase wire value.
 */
package com.example.streamingapp.domain.discovery

enum class ContentType(val wireValue: String) {
    MOVIE("movie"),
    SERIES("series");

    /**
     * Prefixes the uid with the wire value and a colon.
     */
    fun contentKey(publicUid: String): String = "$wireValue:$publicUid"
}
