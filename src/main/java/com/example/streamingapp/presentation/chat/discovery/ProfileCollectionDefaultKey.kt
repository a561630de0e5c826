/*
 * Fallback key selector that maps every item to null, whatever its value.
 */
package com.example.streamingapp.presentation.chat.discovery

internal object ProfileCollectionDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
