/*
 * A key function that returns null for every item, whatever it is.
 */
package com.example.streamingapp.presentation.chat.discovery

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
