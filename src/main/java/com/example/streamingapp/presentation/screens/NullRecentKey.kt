/*
 * Key selector that returns null for every recent search item it is given.
 */
package com.example.streamingapp.presentation.screens

object NullRecentKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
