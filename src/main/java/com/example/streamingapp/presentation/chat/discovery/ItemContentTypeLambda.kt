/*
 * Turns a per-item content-type function into an index-based one by applying it to items[index].
 */
package com.example.streamingapp.presentation.chat.discovery

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
