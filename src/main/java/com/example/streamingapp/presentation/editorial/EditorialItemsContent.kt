/*
 * Renders one lazy-list row by index. The string at that position is looked up as a uid in
 * content. If a title is found, the row shows a text button labelled from that title's uid and
 * title, limited to two lines. If no title is found, the row draws nothing.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.components.catalogTitleLabel

class EditorialItemsContent(
    private val items: List<String>,
    private val content: EditorialContent,
    private val onTitle: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        items: LazyItemScope,
        index: Int

    ) {
        // The qualified this is required because the LazyItemScope parameter is also named items
        // and shadows the field. The index must fall within the field's list.
        val s = this@EditorialItemsContent.items[index]
        // Solo se pinta un boton si el contenido tiene un titulo para ese uid; el callback
        // se recuerda por onTitle y uid.
        content.title(s)?.let { item ->
            val onClick = remember(onTitle, s) { { onTitle(s) } }
            TextButton(onClick) { Text(catalogTitleLabel(item.uid, item.title), maxLines = 2) }
        }
    }

}
