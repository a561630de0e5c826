/*
 * Requests the next page from a flow of list-position triples. It reads the allowed flag and the
 * callback through State, so each emission sees their latest values.
 */
package com.example.streamingapp.presentation.components

/** Carrega mais itens da seção da Home perto do fim da lista virtualizada. */
internal class LoadMoreCollector<T>(
    private val canLoadMore: androidx.compose.runtime.State<Boolean>,
    private val currentLoadMore: androidx.compose.runtime.State<(() -> Unit)?>,
) : kotlinx.coroutines.flow.FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        val (loading, lastVisible, total) = value as Triple<Boolean, Int?, Int>
        // With a total of 20, this fires once the last visible index reaches 16. It never fires
        // when the total is 0 or when no item is visible.
        if (!loading && lastVisible != null && total > 0 && lastVisible >= total - 4 && canLoadMore.value) {
            currentLoadMore.value?.invoke()
        }
    }
}
