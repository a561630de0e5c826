/*
 * Maps a list position to a key by passing the string at that index in items to key. An index
 * outside items throws.
 */
package com.example.streamingapp.presentation.editorial

// Resuelve la key del item en la posicion dada.
class EditorialItemsKeyOf(
    private val key: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ) = key(items[index])

}
