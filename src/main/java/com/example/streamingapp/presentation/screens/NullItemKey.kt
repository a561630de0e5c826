/*
 * A shared function object that ignores its argument and always returns null.
 */
package com.example.streamingapp.presentation.screens

object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }

}
