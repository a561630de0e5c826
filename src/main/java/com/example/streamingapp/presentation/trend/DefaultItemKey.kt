/*
 * A key function that returns null for every item, whatever it is.
 */
package com.example.streamingapp.presentation.trend

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
