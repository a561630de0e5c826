/*
 * A null type puts every item in one shared reuse group.
 */
package com.example.streamingapp.presentation.chat.discovery

// Default content type for list items: always null.
internal object NullContentTypeOne : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? {
        return null
    }
}
