/*
 * Supplies the body of a lazy list. Invoking it with a LazyListScope forwards the captured state,
 * flag, two actions and four String callbacks to relationshipPeopleCardsLambda6, with the scope
 * last.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyListScope

internal class PeopleListContent(
    private val state: PeopleDiscoveryUiState,
    private val flag: Boolean,
    private val firstAction: () -> Unit,
    private val firstCallback: (String) -> Unit,
    private val secondCallback: (String) -> Unit,
    private val thirdCallback: (String) -> Unit,
    private val fourthCallback: (String) -> Unit,
    private val secondAction: () -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Unlike the grid variant, no text value is captured here.
     */
    override fun invoke(scope: LazyListScope) {
        relationshipPeopleCardsLambda6(
            state,
            flag,
            firstAction,
            firstCallback,
            secondCallback,
            thirdCallback,
            fourthCallback,
            secondAction,
            scope,
        )
    }
}
