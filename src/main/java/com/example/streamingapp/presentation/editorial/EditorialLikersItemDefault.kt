/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.streamingapp.presentation.editorial

object EditorialLikersItemDefault : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
