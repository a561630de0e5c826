/*
 * Turns a per-item key function into a per-index one through items[index].
 */
package com.example.streamingapp.presentation.details

class ItemKeyAt<T>(
    private val key: Function1<T?, Any?>,
    private val items: List<T?>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
