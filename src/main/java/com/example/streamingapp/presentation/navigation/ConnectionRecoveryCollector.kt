/*
 * Turns each recovery signal into a counter increment, so observers of the counter react to every
 * emission even though every value is the same Unit.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionRecoveryCollector(
    private val connectionRecoveryRevision: MutableIntState
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        connectionRecoveryRevision.intValue = connectionRecoveryRevision.intValue + 1
    }
}
