/*
 * Gives every item a null content type, whatever the item is.
 */
package com.example.streamingapp.presentation.chat.discovery

private object CinemaHubNullContentType25 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
