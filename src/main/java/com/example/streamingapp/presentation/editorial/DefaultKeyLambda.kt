/*
 * A key function that returns null for every item, whatever that item is.
 */
package com.example.streamingapp.presentation.editorial

object DefaultKeyLambda : (Any?) -> Any? {
    override operator fun invoke(item: Any?) = null
}
