/*
 * Carries a flag, a PeopleDiscoveryUiState and twelve callbacks as a function of LazyListScope.
 * The whole set reaches peopleDiscoveryLambda64 together with the scope it is invoked on.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyListScope

class PeopleDiscoveryLambda64(val flag0: Boolean, val state1: PeopleDiscoveryUiState, val callback2: (Any?) -> Any?, val callback3: (Any?, Any?) -> Any?, val callback4: (Any?) -> Any?, val callback5: (Any?) -> Any?, val callback6: (Any?) -> Any?, val callback7: (Any?) -> Any?, val callback8: (Any?, Any?) -> Any?, val callback9: (Any?, Any?) -> Any?, val callback10: (Any?) -> Any?, val callback11: (Any?) -> Any?, val callback12: (Any?) -> Any?, val callback13: (Any?) -> Any?) : (LazyListScope) -> Any? {
    override fun invoke(scope: LazyListScope): Any? {
        // No casts are needed because the scope arrives typed, and the callee's result passes
        // through unchanged.
        return peopleDiscoveryLambda64(flag0, state1, callback2, callback3, callback4, callback5, callback6, callback7, callback8, callback9, callback10, callback11, callback12, callback13, scope)
    }
}
