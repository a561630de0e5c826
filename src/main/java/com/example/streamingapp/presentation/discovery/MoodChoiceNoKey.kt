/*
 * A function that maps any item to null and ignores its argument.
 */
package com.example.streamingapp.presentation.discovery

object MoodChoiceNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
