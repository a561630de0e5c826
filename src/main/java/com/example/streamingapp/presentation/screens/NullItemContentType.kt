/*
 * Ignores its argument, including null, and always returns null.
 */
package com.example.streamingapp.presentation.screens

object NullItemContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }

}
