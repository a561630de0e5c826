/*
 * Maps an index to the content type of items[index]. An out-of-range index throws.
 */
package com.example.streamingapp.presentation.details

class ItemContentTypeAt<T>(
    private val contentType: Function1<T?, Any?>,
    private val items: List<T?>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
