/*
 * Content-type function that returns null for any value given.
 */
package com.example.streamingapp.presentation.chat

// Default content type for list items: none
object ChatRequestsDefaultContentType : (Any?) -> Nothing? {
    override operator fun invoke(value: Any?): Nothing? = null
}
