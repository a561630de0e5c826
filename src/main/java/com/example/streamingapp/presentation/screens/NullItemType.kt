/*
 * A content-type function that returns null for every item, whatever the item is.
 */
package com.example.streamingapp.presentation.screens

@Suppress("DEPRECATION")
internal object NullItemType : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
