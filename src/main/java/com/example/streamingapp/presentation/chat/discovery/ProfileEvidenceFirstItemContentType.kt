/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.example.streamingapp.presentation.chat.discovery

class ProfileEvidenceFirstItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * May return null whenever the wrapped contentType does.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
