/*
 * Returns null as the content type for every item.
 */
package com.example.streamingapp.presentation.chat.discovery

private object CinemaHubNullContentType5 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
