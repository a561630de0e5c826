/*
 * Maps a list position to a content type by passing the string at that index in items to
 * contentType. An index outside items throws.
 */
package com.example.streamingapp.presentation.editorial

// Resuelve el contentType del item en la posicion dada.
class EditorialItemsContentTypeOf(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ) = contentType(items[index])

}
