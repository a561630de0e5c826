/*
 * Ignores its argument and returns null on every call, from one shared instance.
 */
package com.example.streamingapp.presentation.screens

// Default for items(): no content type per item.
internal object AdvancedCatalogNoKey : Function1<Any, Any?> {
    override fun invoke(index: Any): Any? = null
}
