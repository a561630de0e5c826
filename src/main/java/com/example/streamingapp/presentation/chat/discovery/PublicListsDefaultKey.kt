/*
 * Default key selector for the public lists that returns null for every item.
 */
package com.example.streamingapp.presentation.chat.discovery

internal object PublicListsDefaultKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
