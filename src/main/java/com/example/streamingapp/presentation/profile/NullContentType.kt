/*
 * A function object that returns null for any argument it gets.
 */
package com.example.streamingapp.presentation.profile

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
