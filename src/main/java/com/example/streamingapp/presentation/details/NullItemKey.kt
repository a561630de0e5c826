/*
 * Key function that ignores its item and always returns null.
 */
package com.example.streamingapp.presentation.details

object NullItemKey : Function1<Any?, Nothing?> {
  override operator fun invoke(item: Any?): Nothing? {
    return null
  }
}
