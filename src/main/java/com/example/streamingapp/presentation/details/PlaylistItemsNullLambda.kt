/*
 * Function object that ignores its single argument and always returns null.
 */
package com.example.streamingapp.presentation.details

data object PlaylistItemsNullLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
