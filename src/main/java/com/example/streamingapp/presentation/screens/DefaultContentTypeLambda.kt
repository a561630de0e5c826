/*
 * A content-type function that returns null for every item, so all items share one type.
 */
package com.example.streamingapp.presentation.screens

object DefaultContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
