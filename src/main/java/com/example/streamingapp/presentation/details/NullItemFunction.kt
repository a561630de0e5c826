/*
 * A function of one item that ignores its argument and always returns null.
 */
package com.example.streamingapp.presentation.details

data object NullItemFunction : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
