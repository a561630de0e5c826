/*
 * Holds the arguments of one people-cards call and replays them: when invoked with a Composer and
 * an Int, it passes every captured value, then the Composer and that Int, unchanged and in order
 * to relationshipPeopleCardsLambda12.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

internal class PeopleCardsRestart(
    private val state: PeopleDiscoveryUiState,
    private val text: String,
    private val firstCallback: (String) -> Unit,
    private val secondCallback: (String) -> Unit,
    private val thirdCallback: (String) -> Unit,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit,
    private val fourthCallback: (String) -> Unit,
    private val fifthCallback: (String) -> Unit,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {
    /**
     * Argument order must match relationshipPeopleCardsLambda12 exactly, because several
     * parameters share a type and a swap would still compile.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        relationshipPeopleCardsLambda12(
            state,
            text,
            firstCallback,
            secondCallback,
            thirdCallback,
            firstAction,
            secondAction,
            fourthCallback,
            fifthCallback,
            changed,
            defaults,
            composer,
            changedFlags,
        )
    }
}
