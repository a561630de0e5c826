/*
 * Key function that ignores its item and always returns null.
 */
package com.example.streamingapp.presentation.screens

object FilterDefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
