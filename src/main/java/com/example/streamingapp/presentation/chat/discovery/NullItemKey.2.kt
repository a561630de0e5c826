/*
 * Key function that yields null for every item, whatever it receives.
 */
package com.example.streamingapp.presentation.chat.discovery

object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }

}
