/*
 * Key selector that returns null for every item, whatever the argument.
 */
package com.example.streamingapp.presentation.screens

object NullActorKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
