/*
 * A key function that maps every item to null, whatever the input.
 */
package com.example.streamingapp.presentation.chat.discovery

object ProfileSheetNullKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
