/*
 * Bundles every input of the editorial detail list into one object that can be passed where a
 * LazyListScope content block is expected. Nothing is computed here. invoke forwards the twenty
 * captured values, in constructor order, together with the receiving scope to
 * editorialLazyListContent. The MutableState, MutableIntState and State fields are held by
 * reference, so any write made through them is shared with whoever created them.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.performance.MotionPolicy

import kotlinx.coroutines.CoroutineScope

// Contenido de la lista del detalle editorial con todo su estado capturado.
class EditorialDetailLazyListContent(
    private val expanded: Boolean,
    private val titles: List<EditorialCatalogTitle>,
    private val showTitles: Boolean,
    private val content: EditorialContent,
    private val onRetry: () -> Unit,
    private val onLink: (String) -> Unit,
    private val selectedUid: MutableState<String?>,
    private val onTitle: (String) -> Unit,
    private val items: List<String>,
    private val scope: CoroutineScope,
    private val motionPolicy: MotionPolicy,
    private val listState: LazyListState,
    private val firstIndex: Int,
    private val count: Int,
    private val progress: State<Float>,
    private val sectionOpen: MutableState<Boolean>,
    private val pendingScroll: MutableState<Boolean>,
    private val visibleTitle: MutableState<String?>,
    private val scrollTarget: MutableIntState,
    private val onClick: (String) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * Every call passes the same captured values, so invoking again with another scope reuses the
     * same state objects rather than creating new ones. The argument order must stay aligned with
     * the parameter list of editorialLazyListContent.
     */
    override fun invoke(
        listScope: LazyListScope
    ) =
        editorialLazyListContent(expanded, titles, showTitles, content, onRetry, onLink, selectedUid, onTitle, items, scope, motionPolicy, listState, firstIndex, count, progress, sectionOpen, pendingScroll, visibleTitle, scrollTarget, onClick, listScope)

}
