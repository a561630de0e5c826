/*
 * Returns null for any item, so every item shares one content type.
 */
package com.example.streamingapp.presentation.editorial

// Content type used when items do not declare one.
object NullContentType : Function1<Any, Nothing?> {
    override fun invoke(v: Any): Nothing? {
        return null
    }
}
