/*
 * Turns a list index into a key by applying key to the item at that index.
 */
package com.example.streamingapp.presentation.chat

class KeyedItemLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items makes get throw.
        return key.invoke(items.get(index))
    }
}
