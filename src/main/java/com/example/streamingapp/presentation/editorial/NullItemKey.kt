/*
 * A Kotlin object, so every use shares one instance of this null-returning function.
 */
package com.example.streamingapp.presentation.editorial

/** Default per-item lambda of the comments list: yields no value for any item. */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
