/*
 * Maps any item, including null, to a null content type.
 */
package com.example.streamingapp.presentation.chat.discovery

private object CinemaHubNullContentType29 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
