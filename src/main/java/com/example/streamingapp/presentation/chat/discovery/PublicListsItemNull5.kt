/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.streamingapp.presentation.chat.discovery

private object PublicListsItemNull5 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
