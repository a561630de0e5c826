/*
 * Has the same replay shape as PeopleCardsRestart but targets relationshipPeopleCardsLambda14. The
 * constructor captures the state, the text, five String callbacks, two actions and two Int values,
 * and invoke adds the Composer and its Int before forwarding everything unchanged.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.Composer

internal class PeopleCardsRestartSecond(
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
     * Each call repeats the forward with the same captured values, and only the Composer and
     * changedFlags vary between calls.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        relationshipPeopleCardsLambda14(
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
