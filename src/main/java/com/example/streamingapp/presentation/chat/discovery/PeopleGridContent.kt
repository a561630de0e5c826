/*
 * Supplies the body of a lazy grid. Invoking it with a LazyGridScope forwards the captured state,
 * text, list, two flags and the callbacks to relationshipPeopleCardsLambda13 in constructor order,
 * with the scope last.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.grid.LazyGridScope

internal class PeopleGridContent(
    private val state: PeopleDiscoveryUiState,
    private val text: String,
    private val list: List<*>,
    private val firstFlag: Boolean,
    private val firstAction: () -> Unit,
    private val secondFlag: Boolean,
    private val firstCallback: (String) -> Unit,
    private val secondCallback: (String) -> Unit,
    private val thirdCallback: (String) -> Unit,
    private val secondAction: () -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        relationshipPeopleCardsLambda13(
            state,
            text,
            list,
            firstFlag,
            firstAction,
            secondFlag,
            firstCallback,
            secondCallback,
            thirdCallback,
            secondAction,
            scope,
        )
    }
}
