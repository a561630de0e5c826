/*
 * Maps any argument to null.
 */
package com.example.streamingapp.presentation.chat

// Default content type for lazy list items: none
private object ChatMoviePickerNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
