/*
 * Supplies a key function that returns null for every item it receives.
 */
package com.example.streamingapp.presentation.editorial

// Valor por defecto: siempre null.
object EditorialItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?)
    = null
}
